/*
 * Tests URL-scheme parsing and handling, the mapping of exceptions to toasts and dialogs, and
 * connectivity checks under Robolectric. parseData and splitQuery turn a URI into an action, an
 * item type and a query map. handleInternalUrlScheme starts activities or calls the push plugin
 * for the schemes it serves and returns false for the rest. GeneralExceptionHandler chooses
 * between a toast and the device-id dialog depending on the exception and the network state.
 * Started activities, toasts and dialogs are read back through Robolectric shadows.
 */
package com.calletro.util;

import static com.calletro.plugin_manager.TestPlugins.configuration;
import static com.calletro.plugin_manager.TestPlugins.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.calletro.TestSupport;
import com.calletro.identityservice.exception.APDeviceIdException;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.TestPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UrlSchemeAndConnectivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Singletons are reset before each test so that the plugin configuration and localization
        // strings from one test do not reach the next.
        TestSupport.resetSingletons();
    }

    @Test
    public void parseDataReadsTheActionAndTheLastMatchingItemKey() throws Exception {
        // The query has both voditemid and channelid; the later one wins, so the item type is
        // Channel with id 7. The uppercase host still maps to Present, start_position turns on
        // snippet mode, and "A%20B" decodes to "A B".
        UrlSchemeUtil.UrlScheme scheme = UrlSchemeUtil.parseData(Uri.parse(
                "calletro://PRESENT?voditemid=5&channelid=7&title=A%20B&start_position=10&externalID=x"));
        assertEquals(UrlSchemeUtil.UrlScheme.Action.Present, scheme.action);
        assertEquals(UrlSchemeUtil.UrlScheme.ItemType.Channel, scheme.itemType);
        assertEquals("7", scheme.itemId);
        assertEquals("x", scheme.itemExternalID);
        assertTrue(scheme.isSnippestMode);
        assertEquals("A B", scheme.data.get("title"));

        Map<String, String> query = UrlSchemeUtil.splitQuery(Uri.parse("x://h?flag&k=1&k=2"));
        // Keys keep first-appearance order, a bare "flag" maps to the empty string, and the
        // repeated "k" keeps its last value "2".
        assertEquals(Arrays.asList("flag", "k"), Arrays.asList(query.keySet().toArray()));
        assertEquals("", query.get("flag"));
        assertEquals("2", query.get("k"));
        // An unknown action leaves action null rather than throwing.
        assertNull(UrlSchemeUtil.parseData(Uri.parse("calletro://unknown")).action);
    }

    @Test
    public void schemeHelpersClassifyAndBuildUrls() {
        Bundle applink = new Bundle();
        applink.putString("target_url", "calletro://play?voditemid=1");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("calletro://view"));
        // Without extras the intent's own data URI is used; once an applink bundle is present its
        // target_url takes priority.
        assertEquals("calletro://view", UrlSchemeUtil.getUrlSchemeData(intent).toString());
        intent.putExtra("al_applink_data", applink);
        assertEquals("calletro://play?voditemid=1", UrlSchemeUtil.getUrlSchemeData(intent).toString());

        // http(s) and the app's own scheme count as supported; any other scheme, such as ftp, does
        // not.
        assertTrue(UrlSchemeUtil.isSupportedScheme("https://x"));
        assertTrue(UrlSchemeUtil.isSupportedScheme("calletro://x"));
        assertFalse(UrlSchemeUtil.isSupportedScheme("ftp://x"));
        // Produces a bare query fragment with no leading '?' or '&'.
        assertEquals("start_position=10&end_position=20", UrlSchemeUtil.addSnippestParams(10, 20));
        assertEquals("My Show", UrlSchemeUtil.getTitleFromURL("https://x/y?title=My%20Show"));
        // A URL without a title parameter yields null, not an empty string.
        assertNull(UrlSchemeUtil.getTitleFromURL("https://x/y"));
    }

    @Test
    public void internalSchemesTheSdkServesAreHandled() {
        // The support scheme starts an ACTION_SENDTO intent carrying the recipient parameter as
        // the first EXTRA_EMAIL entry.
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(application, "calletro://support?recipient=help@example.com"));
        Intent mail = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The view scheme percent-decodes linkUrl and opens it with ACTION_VIEW.
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(application, "calletro://view?linkUrl=https%3A%2F%2Fexample.com%2Fpage"));
        Intent browser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/page", browser.getDataString());

        // Registers a recording push provider under the identifier "push" so the tag schemes have
        // a plugin to call.
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(plugin("push_provider", "push",
                TestPlugins.RecordingPushProvider.class.getName(), "{\"type\":\"OTHER\"}")));
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(application, "calletro://register_to_tag?tag=sport"));
        assertTrue(UrlSchemeUtil.handleInternalUrlScheme(application, "calletro://unregister_to_tag?tag=sport"));
        TestPlugins.RecordingPushProvider provider =
                (TestPlugins.RecordingPushProvider) PluginManager.getInstance().getInitiatedPlugin("push").instance;
        // The provider saw one add and then one remove, each with the tag wrapped as a one-element
        // list.
        assertEquals(Arrays.asList("add [sport]", "remove [sport]"), provider.calls);

        // Play links are not served internally: the call returns false and starts no activity.
        assertFalse(UrlSchemeUtil.handleInternalUrlScheme(application, "calletro://play?voditemid=1"));
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void exceptionsBecomeLocalizedToastsOrTheDeviceIdDialog() {
        HashMap<String, String> strings = new HashMap<>();
        strings.put("no_connection", "You are offline");
        strings.put("device_id_exception_title", "Device unknown");
        AppData.setLocalizationStrings(strings);

        // A plain RuntimeException shows the "general_error" key as raw text, because the strings
        // map set above has no entry for it.
        GeneralExceptionHandler.handleException(application, new RuntimeException());
        assertEquals("general_error", ShadowToast.getTextOfLatestToast());

        // With a network present, a device-id exception opens a dialog whose title comes from the
        // localization strings.
        GeneralExceptionHandler.handleException(application, new APDeviceIdException("no id"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Device unknown", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isConnected is false and the same device-id exception produces
        // the offline toast instead of the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(APConnectivity.isConnected(application));
        GeneralExceptionHandler.handleException(application, new APDeviceIdException("no id"));
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectionSpeedFollowsTheNetworkType() {
        // Wi-Fi counts as fast whatever the subtype; on mobile, EDGE is slow and HSPA fast;
        // Ethernet is reported as not fast.
        assertTrue(APConnectivity.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0));
        assertFalse(APConnectivity.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(APConnectivity.isConnectionFast(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA));
        assertFalse(APConnectivity.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, 0));
    }
}
