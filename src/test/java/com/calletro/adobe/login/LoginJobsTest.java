/*
 * Robolectric tests of the login web flow and its helpers. Each test starts from resetSingletons.
 * Most open LoginProviderActivity on a start URL and drive its WebView's clients directly,
 * counting redirect and logout effects through the AccessEnabler. Others cover the back key
 * failing a pending React login callback, logout with and without a URL, and the token values
 * LocalStorageHelper writes.
 */
package com.calletro.adobe.login;

import static com.calletro.plugin_manager.TestPlugins.configuration;
import static com.calletro.plugin_manager.TestPlugins.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.calletro.TestSupport;
import com.calletro.adobe.login.util.LocalStorageHelper;
import com.calletro.adobe.login.webview.LoginProviderActivity;
import com.calletro.adobe.login.webview.LogoutProvider;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.storage.LocalStorage;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Counts on this shared AccessEnabler are read before and after each action, so calls made by
     * earlier tests do not matter.
     */
    private final AccessEnabler accessEnabler = AccessEnablerHandler.INSTANCE.getAccessEnabler();

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    private LoginProviderActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginProviderActivity.class).putExtra("url", url);
        // setup runs create, start and resume, so the WebView and its clients exist when the test
        // uses them.
        return Robolectric.buildActivity(LoginProviderActivity.class, intent).setup().get();
    }

    private static boolean visit(LoginProviderActivity activity, String url) {
        WebView webView = activity.findViewById(R.id.web_view_login);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Calls the activity's WebViewClient directly; true means the activity took the URL itself
        // instead of letting the WebView load it.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void redirectUrlAsksForTheTokenAndFinishes() {
        int before = accessEnabler.getAuthenticationTokenRequests();
        LoginProviderActivity activity = open("https://login.example/start");

        // An ordinary https page is not taken over; the test expects it to be loaded into the
        // WebView while the activity keeps running.
        assertFalse(visit(activity, "https://login.example/next"));
        assertEquals("https://login.example/next", shadowOf((WebView) activity.findViewById(R.id.web_view_login)).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        // The default redirect URL is taken over: it requests one authentication token and
        // finishes the activity.
        assertTrue(visit(activity, "adobepass://calletro.login"));
        assertEquals(before + 1, accessEnabler.getAuthenticationTokenRequests());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginRedirectUriWinsAndItsLogoutUrlChecksAuthentication() {
        // Plugin configuration giving a redirect_uri of custom.app; resetSingletons in setUp
        // removes it for the next test.
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("login", "adobe", "java.util.ArrayList", "{\"redirect_uri\":\"custom.app\"}")));
        int checks = accessEnabler.getAuthenticationChecks();
        LoginProviderActivity activity = open("https://login.example/start");

        // With the plugin value set, the default redirect is no longer taken. The logout path
        // under the plugin's host is taken, and it triggers exactly one authentication check.
        assertFalse(visit(activity, "adobepass://calletro.login"));
        assertTrue(visit(activity, "adobepass://custom.app/logout"));
        assertEquals(checks + 1, accessEnabler.getAuthenticationChecks());
    }

    @Test
    public void backFailsThePendingReactLogin() {
        List<Object> failures = new ArrayList<>();
        ReactSession.INSTANCE.setLoginCallback(args -> failures.add(args[0]));
        LoginProviderActivity activity = open("https://login.example/start");

        activity.onBackPressed();
        // The second back press must not fail the login again, because the callback is cleared
        // after the first.
        activity.onBackPressed();

        assertEquals(1, failures.size());
        assertTrue(failures.get(0) instanceof ReadableMap);
        assertNull(ReactSession.INSTANCE.getLoginCallback());
    }

    @Test
    public void progressBarShowsWhileThePageLoads() {
        LoginProviderActivity activity = open("https://login.example/start");
        WebView webView = activity.findViewById(R.id.web_view_login);
        ProgressBar bar = activity.findViewById(R.id.web_view_loading_progress);

        // Reaching 100 hides the bar; a later 40 shows it again with that progress, so the bar
        // follows every change, not only the first.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void logoutRunsOnlyWithAUrl() {
        LogoutProvider provider = new LogoutProvider();
        // No assertions: the test passes when none of these calls throws, empty and null URLs
        // included.
        provider.startLogout(RuntimeEnvironment.getApplication(), "");
        provider.startLogout(RuntimeEnvironment.getApplication(), null);
        provider.startLogout(RuntimeEnvironment.getApplication(), "https://login.example/logout");
    }

    @Test
    public void tokenHelperStoresTheTokenUnderIdToken() {
        LocalStorageHelper.setEmptyToken();
        // setEmptyToken stores a quoted pair of braces and setDefaultToken stores authToken. A
        // null token leaves the stored value as it was, and a real token replaces it.
        assertEquals("\"{}\"", LocalStorage.INSTANCE.get(LocalStorageHelper.KEY_TOKEN));
        LocalStorageHelper.setDefaultToken();
        assertEquals("authToken", LocalStorage.INSTANCE.get(LocalStorageHelper.KEY_TOKEN));
        LocalStorageHelper.setToken(null);
        assertEquals("authToken", LocalStorage.INSTANCE.get(LocalStorageHelper.KEY_TOKEN));
        LocalStorageHelper.setToken("t-1");
        assertEquals("t-1", LocalStorage.INSTANCE.get(LocalStorageHelper.KEY_TOKEN));
    }
}
