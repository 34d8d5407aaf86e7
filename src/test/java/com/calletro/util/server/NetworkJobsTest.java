/*
 * Tests the HTTP layer against local MockWebServer instances. setUp starts an HTTPS mock server,
 * points APAppMetaData at its host and resets singletons; tearDown shuts the server down. Most
 * tests call ComponentProvider.getInstance() before using ConnectionManager, whose static verbs go
 * through a signing client that adds api[...] parameters and a signature to GETs and retries
 * failed calls. The HttpTask and RedirectTrackerTask tests report through Recorder and are polled
 * until done. Further tests cover DataLoader fetching localizations and plugin configuration, the
 * audience event post, URL building on the set host, and DataSource type mapping.
 */
package com.calletro.util.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calletro.TestSupport;
import com.calletro.audience.AudienceHelper;
import com.calletro.di.component.ComponentProvider;
import com.calletro.hash.DigestUtils;
import com.calletro.loader.APLoaderRequestsHelper;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.AppData;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.exception.APException;
import com.calletro.zapp.model.APAppMetaData;
import com.calletro.zapp.model.DataSource;
import com.calletro.zapp.quickbrick.loader.DataLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.httpsServer();
        APAppMetaData.setHost(TestSupport.hostOf(server));
        TestSupport.resetSingletons();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private String url(String path) {
        // Absolute URL for the path on the mock server, including its host and port.
        return server.url(path).toString();
    }

    @Test
    public void connectionManagerSendsEveryMethodWithHeadersAndBodies() throws Exception {
        // Called before any ConnectionManager use, as in the other tests that use it.
        ComponentProvider.getInstance();
        for (int i = 0; i < 8; i++) {
            // One canned response per request below, in order; the DELETE is the seventh request
            // (i == 6) and its boolean result is asserted true, so its body is "true".
            server.enqueue(new MockResponse().setBody(i == 6 ? "true" : "answer" + i).setHeader("X-Answer", "yes"));
        }
        Map<String, String> headers = Collections.singletonMap("X-Client", "sdk");
        Map<String, String> form = Collections.singletonMap("a", "1");

        assertEquals("answer0", ConnectionManager.doGet(url("/get"), headers));
        RecordedRequest get = server.takeRequest();
        assertEquals("sdk", get.getHeader("X-Client"));

        assertEquals("answer1", ConnectionManager.doPost(url("/post"), form, headers));
        // A map body is sent form-encoded as "a=1", while a string body goes out as JSON with an
        // application/json content type.
        assertEquals("a=1", server.takeRequest().getBody().readUtf8());
        assertEquals("answer2", ConnectionManager.doPost(url("/post"), "{\"b\":2}", headers));
        RecordedRequest json = server.takeRequest();
        assertEquals("{\"b\":2}", json.getBody().readUtf8());
        assertTrue(json.getHeader("Content-Type").startsWith("application/json"));

        ConnectionManager.doPut(url("/put"), form, null);
        assertEquals("PUT", server.takeRequest().getMethod());
        ConnectionManager.doPut(url("/put"), "{}", null);
        // The request is taken without checks only to keep the queue aligned with the next call.
        server.takeRequest();
        ConnectionManager.doPatch(url("/patch"), "{}", null);
        assertEquals("PATCH", server.takeRequest().getMethod());
        assertTrue(ConnectionManager.doDelete(url("/delete"), null, null));
        assertEquals("DELETE", server.takeRequest().getMethod());

        // headerRequest sends HEAD and returns the response headers as a map.
        HashMap<String, String> responseHeaders = ConnectionManager.getGeneralClient().headerRequest(url("/head"), null);
        assertEquals("yes", responseHeaders.get("X-Answer"));
        assertEquals("HEAD", server.takeRequest().getMethod());
    }

    @Test
    public void errorStatusBecomesConnectionException() throws Exception {
        ComponentProvider.getInstance();
        server.enqueue(new MockResponse().setResponseCode(404));
        try {
            // The general client is called directly; a 404 surfaces as APConnectionException
            // carrying that status code.
            ConnectionManager.getGeneralClient().doGet(url("/missing"), null);
            fail();
        } catch (APException.APConnectionException e) {
            assertEquals(404, e.getCode());
        }
    }

    @Test
    public void signingClientSignsGetsOnlyOnceAndLeavesPostsAlone() throws Exception {
        ComponentProvider.getInstance();
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));

        // The static doGet goes through the signing client, which adds api[...] parameters and
        // api[sig]. Removing api[sig] gives the exact URL that was signed: the MD5 of that URL
        // with the private key from properties on both sides.
        ConnectionManager.doGet(url("/signed?x=1"), null);
        HttpUrl signed = server.takeRequest().getRequestUrl();
        String sig = signed.queryParameter("api[sig]");
        String unsigned = signed.newBuilder().removeAllQueryParameters("api[sig]").build().toString();
        assertEquals(DigestUtils.md5("demo-private-key" + unsigned + "demo-private-key"), sig);
        assertEquals("android", signed.queryParameter("api[os_type]"));
        assertEquals("android", signed.queryParameter("api[store]"));

        // The URL already carries api[sig] (brackets percent-encoded), so it passes through
        // untouched: the original signature is the only one and no timestamp is added.
        ConnectionManager.doGet(url("/signed?api%5Bsig%5D=given"), null);
        HttpUrl alreadySigned = server.takeRequest().getRequestUrl();
        assertEquals(Collections.singletonList("given"), alreadySigned.queryParameterValues("api[sig]"));
        assertNull(alreadySigned.queryParameter("api[timestamp]"));

        // A POST through the same path gets no signature parameter.
        ConnectionManager.doPost(url("/post"), "{}", null);
        assertNull(server.takeRequest().getRequestUrl().queryParameter("api[sig]"));
    }

    @Test
    public void signingClientRetriesAFailureWithABodyAndGivesTheNextAnswer() throws Exception {
        ComponentProvider.getInstance();
        // The first answer is a 500 with a body, which is retried; the caller receives the second
        // answer and the server sees exactly two requests.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        server.enqueue(new MockResponse().setBody("second try"));

        assertEquals("second try", ConnectionManager.doGet(url("/flaky"), null));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void signingClientTriesThreeTimesThenGivesTheFailure() throws Exception {
        ComponentProvider.getInstance();
        // Three 503s use up the attempts: the last failure's code is thrown after exactly three
        // requests, and the fourth queued response shows the next call still gets served.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(503).setBody("down " + i));
        }
        server.enqueue(new MockResponse().setBody("next request"));
        try {
            ConnectionManager.doGet(url("/flaky"), null);
            fail();
        } catch (APException.APConnectionException expected) {
            assertEquals(503, expected.getCode());
            assertEquals(3, server.getRequestCount());
        }
        assertEquals("next request", ConnectionManager.doGet(url("/other"), null));
    }

    @Test
    public void signRequestParamsSignsTheSortedParameters() {
        // The signature covers the parameters sorted by name and joined without encoding, between
        // the method and the private key; the TreeMap rebuilds that order, with api[sig] removed,
        // for the expected digest.
        Map<String, String> signed = APLoaderRequestsHelper.signRequestParams("GET", Collections.singletonMap("q", "v"), null);
        TreeMap<String, String> withoutSig = new TreeMap<>(signed);
        withoutSig.remove("api[sig]");
        String expected = DigestUtils.md5("demo-private-key" + "GET"
                + APLoaderRequestsHelper.prepareUrlParamsWithoutEncoding(withoutSig) + "demo-private-key");
        assertEquals(expected, signed.get("api[sig]"));
        assertEquals("v", signed.get("q"));
    }

    /**
     * Records listener callbacks in order. done is volatile so that the polling in
     * TestSupport.waitFor sees it set from the callback's thread.
     */
    private static class Recorder implements AsyncTaskListener<String> {
        final List<String> calls = new ArrayList<>();
        volatile boolean done;

        @Override public void onTaskStart() { calls.add("start"); }
        @Override public void onTaskComplete(String result) { calls.add("complete " + result); done = true; }
        @Override public void handleException(Exception exception) { calls.add("error " + exception.getClass().getSimpleName()); done = true; }
    }

    @Test
    public void httpTaskAnswersOnTheMainThreadWithTheResultOrTheError() throws Exception {
        ComponentProvider.getInstance();
        server.enqueue(new MockResponse().setBody("posted"));
        server.enqueue(new MockResponse().setResponseCode(500));
        Recorder ok = new Recorder();
        // A successful POST task reports start and then the body as its result.
        new HttpTask(url("/task"), HttpTask.ActionType.POST, ServerUtil.EncodingFormat.Default, ok).execute();
        TestSupport.waitFor(() -> ok.done);
        assertEquals(List.of("start", "complete posted"), ok.calls);
        assertEquals("POST", server.takeRequest().getMethod());

        Recorder failed = new Recorder();
        HttpTask task = new HttpTask(url("/task"), failed);
        // Swapping in the general client sends the single 500 to handleException as an
        // APConnectionException, after onTaskStart.
        task.setHttpClient(ConnectionManager.getGeneralClient());
        task.execute();
        TestSupport.waitFor(() -> failed.done);
        assertEquals(List.of("start", "error APConnectionException"), failed.calls);
    }

    @Test
    public void httpTaskSendsItsBodyHeadersAndChosenClientWithEachMethod() throws Exception {
        ComponentProvider.getInstance();
        Map<String, String> headers = Collections.singletonMap("X-Client", "sdk");
        String json = "{\"b\":2}";
        // Covers the constructor forms: a JSON string body for POST and PUT, a map body with
        // headers for PATCH, and a null body with headers for DELETE.
        List<HttpTask> tasks = List.of(
                new HttpTask(url("/post"), HttpTask.ActionType.POST, null, json, ServerUtil.EncodingFormat.Default, new Recorder()),
                new HttpTask(url("/put"), HttpTask.ActionType.PUT, null, json, ServerUtil.EncodingFormat.Default, new Recorder()),
                new HttpTask(url("/patch"), HttpTask.ActionType.PATCH, headers, ServerUtil.EncodingFormat.Default, Collections.singletonMap("a", "1"), new Recorder()),
                new HttpTask(url("/delete"), HttpTask.ActionType.DELETE, headers, ServerUtil.EncodingFormat.Default, null, new Recorder()));
        // Only the DELETE task gets a client whose interceptor adds X-Chosen, so that header
        // appearing proves setHttpClient is honoured.
        tasks.get(3).setHttpClient(new OkHttpWrapper(new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Chosen", "yes").build())).build()));
        List<RecordedRequest> requests = new ArrayList<>();
        for (HttpTask task : tasks) {
            // Each response is queued and its request taken before the next task starts, so the
            // recorded requests pair with the tasks in order; the timeout bounds a task that never
            // sends.
            server.enqueue(new MockResponse().setBody("true"));
            task.execute();
            requests.add(server.takeRequest(10, TimeUnit.SECONDS));
        }

        // The map body for PATCH goes out form-encoded, and DELETE sends an empty body.
        assertEquals(List.of("POST " + json, "PUT " + json, "PATCH a=1", "DELETE "), requests.stream()
                .map(request -> request.getMethod() + " " + request.getBody().readUtf8()).collect(Collectors.toList()));
        assertEquals("sdk", requests.get(2).getHeader("X-Client"));
        assertEquals("sdk", requests.get(3).getHeader("X-Client"));
        assertEquals("yes", requests.get(3).getHeader("X-Chosen"));
    }

    @Test
    public void redirectTrackerFollowsLocationsToTheFinalUrl() throws Exception {
        // A plain HTTP server with a chain of a 302 with an absolute Location, a 301 with a
        // relative one, and then a 200. The tracker reports the last Location resolved against the
        // server, not the final body.
        MockWebServer plain = new MockWebServer();
        plain.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", plain.url("/second")));
        plain.enqueue(new MockResponse().setResponseCode(301).setHeader("Location", "/final"));
        plain.enqueue(new MockResponse().setBody("here"));
        Recorder recorder = new Recorder();
        new RedirectTrackerTask(recorder).execute(plain.url("/first").toString());
        TestSupport.waitFor(() -> recorder.done);
        assertEquals(List.of("complete " + plain.url("/final")), recorder.calls);

        // A loop from /loop to /back and back to /loop: the tracker stops at the first Location it
        // has already visited and reports /back, the last new one.
        plain.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", plain.url("/back")));
        plain.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", plain.url("/loop")));
        Recorder looping = new Recorder();
        new RedirectTrackerTask(looping).execute(plain.url("/loop").toString());
        TestSupport.waitFor(() -> looping.done);
        assertEquals(List.of("complete " + plain.url("/back")), looping.calls);
        plain.shutdown();
    }

    @Test
    public void dataLoaderStoresLocalizationsAndHandsOnThePluginConfiguration() throws Exception {
        // Answers only the localization and plugin-configuration paths built from the account,
        // app, store and version, and 404 for anything else. The plugin entry names
        // java.util.ArrayList as its class, with type "general" and identifier "loaded".
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.equals("/zapp/accounts/demo-account/apps/com.calletro.sdk/google_play/1.0/localizations/en.json")) {
                    return new MockResponse().setBody("{\"ok_btn\":\"OK\"}");
                }
                if (path.equals("/zapp/accounts/demo-account/apps/com.calletro.sdk/google_play/1.0/plugin_configurations/plugin_configurations.json")) {
                    return new MockResponse().setBody("[{\"plugin\":{\"api\":{\"class_name\":\"java.util.ArrayList\"},"
                            + "\"type\":\"general\",\"identifier\":\"loaded\"},\"configuration_json\":{}}]");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Clearing the strings first lets the poll below tell when the loader has stored new ones.
        AppData.setLocalizationStrings(null);

        // subscribe() starts the load; it finishes asynchronously, hence the polling.
        DataLoader.initialize(RuntimeEnvironment.getApplication(), new Intent()).subscribe();

        TestSupport.waitFor(() -> AppData.getLocalizationStrings() != null
                && PluginManager.getInstance().getInitiatedPlugin("loaded") != null);
        assertEquals("OK", AppData.getLocalizationStrings().get("ok_btn"));
        // The "general" type string from the JSON maps to Plugin.Type.GENERAL.
        assertEquals(Plugin.Type.GENERAL, PluginManager.getInstance().getInitiatedPlugin("loaded").plugin.type);
    }

    @Test
    public void dataLoaderFetchesNothingWithoutAConnection() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        DataLoader.initialize(RuntimeEnvironment.getApplication(), new Intent()).subscribe();

        // With no active network the loader sends nothing, so no request arrives within 500 ms.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void audienceReportPostsOneAppPresentedEvent() throws Exception {
        MockWebServer plain = new MockWebServer();
        plain.enqueue(new MockResponse().setBody("{}"));
        // Rewrites every request to plain HTTP on the local server, so the event post lands there
        // whatever host the helper targets.
        OkHttpClient toLocalServer = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().scheme("http").host(plain.getHostName()).port(plain.getPort()).build())
                        .build()))
                .build();
        // Installs this wrapper for ConnectionManager; the second argument is left null.
        ConnectionManager.init(new OkHttpWrapper(toLocalServer), null);

        new AudienceHelper().reportAppPresented(RuntimeEnvironment.getApplication());

        RecordedRequest request = plain.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/events/v1/", request.getPath());
        // The body is a JSON object whose "events" array holds the single app_presented event with
        // the account, bundle id and platform fields checked below.
        JSONObject event = new JSONObject(request.getBody().readUtf8()).getJSONArray("events").getJSONObject(0);
        assertEquals("app_presented", event.getString("name"));
        assertEquals("demo-account", event.getString("account_id"));
        assertEquals("com.calletro.sdk", event.getString("bundle_id"));
        assertEquals("mobile android", event.getString("platform"));
        plain.shutdown();
    }

    @Test
    public void appMetaDataBuildsUrlsOnTheSetHost() {
        // setHost takes host:port; the base URL is that host with an https prefix, and ServerUtil
        // returns the same base.
        APAppMetaData.setHost("example.test:8443");
        assertEquals("https://example.test:8443", APAppMetaData.getBaseHostUrl());
        // buildUrl joins its segments after the fixed path of account, app, store and version.
        assertEquals("https://example.test:8443/zapp/accounts/demo-account/apps/com.calletro.sdk/google_play/1.0/a/b",
                APAppMetaData.buildUrl("a", "b"));
        assertEquals("https://example.test:8443", ServerUtil.getHostBaseUrl());
    }

    @Test
    public void dataSourceMapsTypesBothWays() {
        DataSource source = new DataSource();
        // The short name "collection" is stored as the prefixed type string, and reading it back
        // maps it to COLLECTION.
        source.setDataSourceType("collection");
        assertEquals("CALLETRO_COLLECTION", source.type);
        assertEquals(DataSource.ZappDataSourceType.COLLECTION, source.getDataSourceType());
        source.type = "anything";
        // Any unrecognized type string reads as ATOM_FEED, while a null type gives null.
        assertEquals(DataSource.ZappDataSourceType.ATOM_FEED, source.getDataSourceType());
        source.type = null;
        assertNull(source.getDataSourceType());
        assertFalse(source.getDataSourceType() == DataSource.ZappDataSourceType.WEB_URL);
    }
}
