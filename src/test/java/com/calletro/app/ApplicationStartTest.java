/*
 * Checks under Robolectric what application start sets up. It covers the application registered as
 * the global context, the account data, storage and UUID, and the login screen loading its URL in
 * a JavaScript-enabled web view. It also checks a crash handler that starts a mail intent with the
 * stack trace and then hands the crash to the earlier handler, and the HTTP client that
 * ConnectionManager gets.
 */
package com.calletro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.calletro.TestSupport;
import com.calletro.adobe.login.R;
import com.calletro.adobe.login.webview.LoginProviderActivity;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.storage.LocalStorage;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.server.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationFromManifestSetsTheSdkGoingAndOpensTheLoginScreen() {
        // Robolectric creates the manifest's application before the test runs, so these checks see
        // what its onCreate already did.
        CustomApplication application = (CustomApplication) RuntimeEnvironment.getApplication();
        assertSame(application, AppContext.get());
        assertEquals("demo-account", AppData.getCrossDomainAccountId());
        assertNotNull(LocalStorage.INSTANCE.getStorageRepository());
        assertNotNull(UUIDUtil.getUUID());

        // The URL travels in the url extra; the web view's last loaded URL proves the activity
        // read it from there.
        Intent intent = new Intent(application, LoginProviderActivity.class).putExtra("url", "https://login.example/start");
        LoginProviderActivity activity = Robolectric.buildActivity(LoginProviderActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.web_view_login);
        assertEquals("https://login.example/start", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_view_loading_progress).getVisibility());
    }

    @Test
    public void crashHandlerInstalledAtStartMailsTheStackTraceThenPassesTheCrashOn() {
        // The default handler is process-wide, so it is saved here and restored in finally;
        // without that, later tests would run with the recording lambda installed.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        try {
            CustomApplication application = (CustomApplication) RuntimeEnvironment.getApplication();
            // onCreate is called again after the recording handler is set, so the crash handler it
            // installs takes that handler as the one to pass crashes on to.
            application.onCreate();
            RuntimeException crash = new IllegalStateException("crashed here");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            Intent mail = shadowOf(application).getNextStartedActivity();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertArrayEquals(new String[] {"sdk-team@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: crashed here"));
            // The same exception object reaches the earlier handler exactly once, after the mail
            // intent was started.
            assertEquals(Collections.singletonList(crash), passedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void startGivesConnectionManagerItsClients() throws Exception {
        // Singletons are reset and the client field is cleared, so the request below can only
        // succeed if this onCreate call gives ConnectionManager its client again.
        TestSupport.resetSingletons();
        TestSupport.setStatic("com.calletro.util.server.ConnectionManager", "calletro2HttpClient", null);
        RuntimeEnvironment.getApplication().onCreate();

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("reached"));
        // A real GET to a local mock server; getting the body back shows the client is in place.
        assertEquals("reached", ConnectionManager.doGet(server.url("/start").toString(), null));
        server.shutdown();
    }
}
