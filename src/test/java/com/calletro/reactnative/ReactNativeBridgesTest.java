/*
 * Builds a React Native instance from the SDK's bridge packages on a Robolectric activity. It then
 * calls the bridge modules by name with JavaScript-style arguments, which answer through callbacks
 * or a recording Promise. Tests cover app data lookups by type, local and session storage with
 * namespaces, typed plugin configuration, analytics and orientation forwarding, conversion of
 * readable maps and arrays, and the Volley string request helper. Singletons are reset before each
 * test, so plugins and stored values start empty.
 */
package com.calletro.reactnative;

import static com.calletro.plugin_manager.TestPlugins.configuration;
import static com.calletro.plugin_manager.TestPlugins.plugin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.calletro.TestSupport;
import com.calletro.analytics.RecordingAgent;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.reactnative.utils.BundleRepositoryKt;
import com.calletro.reactnative.utils.ConversionUtils;
import com.calletro.reactnative.utils.ReadableArrayExtentionKt;
import com.calletro.session.SessionStorage;
import com.calletro.storage.LocalStorage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.LifecycleState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The bridge modules, created by the React Native stand-in from the SDK's packages and called as
 * JavaScript calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeBridgesTest {

    /**
     * Host activity whose requested orientation the orientation bridge changes.
     */
    private Activity activity;
    private ReactContext js;

    /**
     * Answers that the modules hand to JavaScript.
     */
    private static class Answer implements Promise {
        /**
         * Overwritten on each resolve or reject, so a reused Answer holds only the latest result.
         */
        Object value;
        String rejection;

        @Override public void resolve(Object resolved) { value = resolved; }
        @Override public void reject(String code, String message) { rejection = code + " " + message; }
    }

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactInstanceManager manager = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .addPackage(new AppDataProviderPackage())
                .addPackage(new APReactNativeBridgePackage())
                .addPackage(new APReactNativeOrientationBridgePackage())
                .setJSBundleFile("unused.bundle")
                .build();
        // Starting the root view creates the React context, and resuming with the activity makes
        // it the current activity for the bridges that need one.
        new ReactRootView(activity).startReactApplication(manager, "Test", null);
        manager.onHostResume(activity, null);
        js = manager.getCurrentReactContext();
    }

    private Object appData(String type, String id) throws Exception {
        Object[] result = new Object[1];
        // The callback stores its first argument in a one-slot array that is read right after the
        // call returns, so this relies on the callback running during the call.
        js.callNativeMethod("AppDataProvider", "get", type, id, (com.facebook.react.bridge.Callback) args -> result[0] = args[0]);
        return result[0];
    }

    @Test
    public void appDataProviderAnswersEachPublishedType() throws Exception {
        Map<String, Object> constants = js.getNativeModule(AppDataProvider.class).getConstants();
        String[] types = (String[]) constants.get("AVAILABLE_TYPES");
        // These five names are the types get accepts; the match is case-sensitive, as the COLORS
        // check shows.
        assertArrayEquals(new String[]{"properties", "styles", "colors", "urlScheme", "BundleIdentifier"}, types);

        assertEquals("demo-account", appData("properties", "crossDomainAccountsId"));
        assertEquals("#FFFFFFFF", appData("styles", "background_color"));
        assertEquals("#FF1E88E5", appData("colors", "login_progress"));
        assertEquals("calletro", appData("urlScheme", null));
        assertEquals("com.calletro.sdk", appData("BundleIdentifier", null));

        // After the host is destroyed, colour and style lookups still answer, so they do not
        // depend on a live activity.
        js.onHostDestroy();
        assertEquals("#FF1E88E5", appData("colors", "login_progress"));
        assertEquals("#FFFFFFFF", appData("styles", "background_color"));
    }

    @Test
    public void appDataProviderAnswersNullForMissingValuesAndRejectsUnknownTypes() throws Exception {
        // An unknown key in a known type gives null, while an unknown type throws
        // IllegalArgumentException naming it.
        assertNull(appData("colors", "no_such_colour"));
        assertNull(appData("styles", "no_such_style"));
        try {
            appData("COLORS", "login_progress");
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("COLORS"));
        }
    }

    @Test
    public void storageBridgesKeepItemsByNamespace() throws Exception {
        Answer answer = new Answer();
        // A null namespace and an empty one reach the same default namespace, so t1 is read back
        // with an empty one, while t2 stays apart under login.
        js.callNativeMethod("LocalStorage", "setItem", "token", "t1", null);
        js.callNativeMethod("LocalStorage", "setItem", "token", "t2", "login");
        js.callNativeMethod("LocalStorage", "getItem", "token", "", answer);
        assertEquals("t1", answer.value);
        assertEquals("t2", LocalStorage.INSTANCE.get("token", "login"));

        js.callNativeMethod("SessionStorage", "setItem", "step", "1", null);
        // Session items follow the same rule: getAllItems returns the map of one namespace, and a
        // null namespace gives the default map.
        js.callNativeMethod("SessionStorage", "setItem", "step", "2", "player");
        js.callNativeMethod("SessionStorage", "getItem", "step", "player", answer);
        assertEquals("2", answer.value);
        js.callNativeMethod("SessionStorage", "getAllItems", "player", answer);
        assertEquals(Collections.singletonMap("step", "2"), answer.value);
        js.callNativeMethod("SessionStorage", "getAllItems", null, answer);
        assertEquals("1", ((Map<?, ?>) answer.value).get("step"));
        assertEquals("1", SessionStorage.INSTANCE.get("step"));
    }

    @Test
    public void zappPluginResolvesTypedConfigurationOrRejects() throws Exception {
        // Every configuration value arrives as a string. Traced: count 3 and ratio 0.5 become
        // numbers, TRUE becomes true, and the list and nested texts become an array and a map.
        // 5000000000 reads back exactly as 5e9, nulls stay as nulls, and plain text and the empty
        // object text {} stay strings.
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("general", "typed", "java.util.ArrayList",
                        "{\"count\":\"3\",\"ratio\":\"0.5\",\"on\":\"TRUE\",\"list\":\"[1,5000000000,null,2]\","
                                + "\"name\":\"text\",\"empty\":\"{}\",\"nested\":\"{\\\"gone\\\":null,\\\"big\\\":5000000000}\"}"),
                plugin("general", "bare", "java.util.ArrayList", "{}")));
        Answer answer = new Answer();

        js.callNativeMethod("ZappPlugin", "getConfiguration", "typed", answer);
        ReadableMap configuration = (ReadableMap) answer.value;
        assertEquals(3, configuration.getDouble("count"), 0);
        assertEquals(0.5, configuration.getDouble("ratio"), 0);
        assertTrue(configuration.getBoolean("on"));
        ReadableArray list = configuration.getArray("list");
        assertEquals(4, list.size());
        assertEquals(5e9, list.getDouble(1), 0);
        assertEquals(ReadableType.Null, list.getType(2));
        assertEquals(2, list.getDouble(3), 0);
        ReadableMap nested = configuration.getMap("nested");
        assertEquals(5e9, nested.getDouble("big"), 0);
        assertTrue(nested.hasKey("gone"));
        assertEquals("text", configuration.getString("name"));
        assertEquals("{}", configuration.getString("empty"));

        // A plugin with an empty configuration and an unknown identifier both reject with the same
        // 404 code and message.
        for (String id : Arrays.asList("bare", "missing")) {
            Answer rejected = new Answer();
            js.callNativeMethod("ZappPlugin", "getConfiguration", id, rejected);
            assertEquals("404 Plugin doesn't exist or configuration is empty", rejected.rejection);
        }
    }

    @Test
    public void analyticsAndOrientationBridgesForwardTheirCalls() throws Exception {
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("analytics", "agent", RecordingAgent.class.getName(), "{}")));
        // The agent's call list shows that the bridge's first event sets the params and
        // initialises the agent before logging it.
        RecordingAgent agent = (RecordingAgent) PluginManager.getInstance().getInitiatedPlugin("agent").instance;
        WritableNativeMap params = new WritableNativeMap();
        // The int 3 reaches the agent as n=3.0 in the recorded data.
        params.putInt("n", 3);

        js.callNativeMethod("AnalyticsBridge", "postEvent", "tap", params);
        js.callNativeMethod("AnalyticsBridge", "postTimedEvent", "watch", params);
        js.callNativeMethod("AnalyticsBridge", "endTimedEvent", "watch", params);
        assertEquals(Arrays.asList("params", "init", "event tap {n=3.0}", "start watch", "end watch"), agent.calls);

        js.callNativeMethod("APReactNativeOrientationBridge", "setAllowedOrientations", "landscape");
        // landscape maps to sensor landscape; an unknown value such as sideways leaves the
        // orientation unchanged.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        js.callNativeMethod("APReactNativeOrientationBridge", "setAllowedOrientations", "sideways");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // With the host destroyed, the portrait request does not reach the activity, so landscape
        // remains.
        js.onHostDestroy();
        js.callNativeMethod("APReactNativeOrientationBridge", "setAllowedOrientations", "portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void readableValuesConvertToJsonAndLists() throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        array.pushInt(1);
        array.pushNull();
        array.pushString("x");
        WritableNativeMap inner = new WritableNativeMap();
        inner.putBoolean("flag", true);
        WritableNativeMap map = new WritableNativeMap();
        map.putInt("count", 42);
        map.putDouble("price", 2.5);
        map.putArray("items", array);
        map.putMap("inner", inner);

        JSONObject json = ConversionUtils.readableMapToJson(map);
        // Whole numbers come out as ints and others as doubles, and the null array item is left
        // out of the JSON, so items is [1,"x"].
        assertEquals("{\"count\":42,\"price\":2.5,\"items\":[1,\"x\"],\"inner\":{\"flag\":true}}", json.toString());
        // An empty map converts to null, not to an empty object.
        assertNull(ConversionUtils.readableMapToJson(new WritableNativeMap()));
        // toList keeps the null and gives numbers as doubles.
        assertEquals(Arrays.asList(1.0, null, "x"), ReadableArrayExtentionKt.toList(array));
    }

    @Test
    public void stringRequestExtensionFetchesTheUrlThroughVolley() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("volley body"));
        List<String> results = new ArrayList<>();
        // A queue without a cache over plain HTTP, started here and stopped afterwards, so the
        // request really reaches the mock server.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        // The success and error handlers are Kotlin functions, so each lambda returns
        // Unit.INSTANCE.
        queue.add(BundleRepositoryKt.request(server.url("/text").toString(),
                body -> { results.add(body); return Unit.INSTANCE; },
                error -> { results.add("error " + error); return Unit.INSTANCE; }));
        TestSupport.waitFor(() -> !results.isEmpty());
        assertEquals(Collections.singletonList("volley body"), results);
        queue.stop();
        server.shutdown();
    }
}
