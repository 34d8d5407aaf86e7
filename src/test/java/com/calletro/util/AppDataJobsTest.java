/*
 * Tests the AppData singleton and the helpers around it: properties loaded from a bundled asset
 * and read through typed getters, persistence to preferences and recovery after the in-memory
 * instance is cleared, locale handling, store and extension settings, and APDebugUtil's flags and
 * server-type properties. newProcess() nulls the static instance so that the next AppData call
 * must rebuild from what was persisted, which is how these tests simulate a restart. The tests
 * share process-wide statics, so those that change the default locale or the application store set
 * them back at the end.
 */
package com.calletro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calletro.TestSupport;
import com.calletro.app.CustomApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppDataJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * What a new process sees: no AppData in memory, only what was persisted.
     */
    private static void newProcess() {
        // The class and field are named by string, so they must track AppData's actual names.
        TestSupport.setStatic("com.calletro.util.AppData", "_instance", null);
    }

    @Test
    public void propertiesLoadFromTheAssetAndAReloadOverridesOnlyItsKeys() {
        AppData.setProperty("apiPrivateKey", "changed");
        AppData.setProperty("runtime_only", "kept");
        // The reload sets the asset's keys back to their file values but keeps keys the asset
        // lacks, so "apiPrivateKey" reverts while "runtime_only" survives.
        AppData.loadProperties(context);
        assertEquals("demo-private-key", AppData.getProperty("apiPrivateKey"));
        assertEquals("kept", AppData.getProperty("runtime_only"));

        AppData.setProperty("list", "a;b;;c");
        AppData.setProperty("number", "42");
        AppData.setBooleanProperty("flag", true);
        // Array properties split on ';' and keep empty segments: "a;b;;c" gives four elements, the
        // third one empty.
        assertArrayEquals(new String[]{"a", "b", "", "c"}, AppData.getArrayProperty("list"));
        assertEquals(42, AppData.getIntegerProperty("number", 0));
        // "a;b;;c" is not a number, so the integer getter returns the supplied default 7 instead
        // of throwing.
        assertEquals(7, AppData.getIntegerProperty("list", 7));
        assertTrue(AppData.getBooleanProperty("flag"));
        assertEquals("fallback", AppData.getProperty("s3_hostname", "fallback"));
    }

    @Test
    public void persistedAppDataIsRecoveredOnceAndLaterChangesHold() {
        AppData.setLocalizationStrings(new HashMap<>(Collections.singletonMap("hello", "Bonjour")));
        AppData.persistAppData(context);
        // Persisting finishes asynchronously; polling until the JSON is in preferences keeps
        // newProcess() from clearing memory before the write lands.
        TestSupport.waitFor(() -> PreferenceUtil.getInstance().getStringPref("AppDataJson", null) != null);

        newProcess();
        // The first access after the reset rebuilds the instance from the persisted JSON, bringing
        // back the localization strings and the account id.
        assertEquals("Bonjour", AppData.getLocalizationStrings().get("hello"));
        assertEquals("demo-account", AppData.getCrossDomainAccountId());

        // Values set after the recovery must stick, which shows the recovery does not run again
        // and overwrite them.
        AppData.setProperty("after_persist", "yes");
        AppData.setLocalizationStrings(new HashMap<>(Collections.singletonMap("hello", "Hallo")));
        assertEquals("yes", AppData.getProperty("after_persist"));
        // StringUtil reads its text from AppData's current localization strings, so it sees the
        // replacement map at once.
        assertEquals("Hallo", StringUtil.getTextFromKey("hello"));
        // A key with no localization falls back to the key itself.
        assertEquals("missing_key", StringUtil.getTextFromKeyWithFallback("missing_key"));
    }

    @Test
    public void localeIsKeptUnderAppLocaleAndAppliedToTheApplication() {
        CustomApplication.setApplicationLocale(Locale.FRANCE, true);
        assertEquals(Locale.FRANCE, context.getResources().getConfiguration().getLocales().get(0));
        // reverseJavaLocale formats the current locale as language, hyphen, country.
        assertEquals("fr-FR", OSUtil.reverseJavaLocale());

        newProcess();
        // The locale survives the reset, so it was persisted under the app-locale entry and not
        // only kept in memory.
        assertEquals(Locale.FRANCE, AppData.getLocale());
        // Puts the JVM default back so later tests do not run under the French locale.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void storeGcmIdAndExtensionsAreKept() {
        assertEquals(AppData.ApplicationStore.android, AppData.getApplicationStore());
        // Each application store carries its own store enum value; android maps to google_play and
        // amazon to amazon.
        assertEquals(AppData.ZappStore.google_play, AppData.getApplicationStore().getZappStore());
        assertNull(AppData.getGCMRegistrationId());
        AppData.setGCMRegistrationId("gcm-1");
        assertEquals("gcm-1", AppData.getGCMRegistrationId());

        Object extension = new Object();
        AppData.getInstance().setExtensionMap(Collections.singletonMap("player", extension));
        // Reference identity is checked: the extension map hands back the very object stored.
        assertTrue(AppData.getAPExtension("player") == extension);
        assertNull(AppData.getAPExtension("other"));

        AppData.setApplicationStore(AppData.ApplicationStore.amazon);
        assertEquals(AppData.ZappStore.amazon, AppData.getApplicationStore().getZappStore());
        // Puts the store back for the tests that follow.
        AppData.setApplicationStore(AppData.ApplicationStore.android);
    }

    @Test
    public void debugUtilKeepsServerPropertiesAndFlagsAndInstallsNoCrashHandlerWhenSwitchedOff() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // With the ignore flag set, OnApplicationLoaded installs no handler; the second call has
        // the flag off but the mailing preference false, and the check below covers both calls.
        AppData.setProperty("ignore_exception_handler", "true");
        APDebugUtil.OnApplicationLoaded(context);
        AppData.setProperty("ignore_exception_handler", "false");
        PreferenceUtil.getInstance().setBooleanPref(APDebugUtil.ENABLE_MAILING_EXCEPTIONS, false);
        APDebugUtil.OnApplicationLoaded(context);
        assertTrue(before == Thread.getDefaultUncaughtExceptionHandler());

        assertFalse(APDebugUtil.shouldLoadReactNativeLocalBundle());
        PreferenceUtil.getInstance().setBooleanPref(APDebugUtil.ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE, true);
        assertTrue(APDebugUtil.shouldLoadReactNativeLocalBundle());

        AppData.setProperty("server_type", "3");
        AppData.setProperty("stars_server_type", "abc");
        // server_type parses to 3, while the non-numeric stars_server_type comes back as 1.
        HashMap<String, Integer> data = APDebugUtil.getPropertiesServerData();
        assertEquals(Integer.valueOf(3), data.get("server_type"));
        assertEquals(Integer.valueOf(1), data.get("stars_server_type"));

        data.put("stars_server_type", 2);
        // Stores the edited map and writes it back as string properties.
        APDebugUtil.setServerProperties(data);
        AppData.setProperty("stars_server_type", "9");
        // The null call puts back the 2 stored by the previous call, overwriting the 9 that was
        // set directly in between.
        APDebugUtil.setServerProperties(null);
        assertEquals("2", AppData.getProperty("stars_server_type"));
        // Each call builds a new map, so callers may edit the result without touching stored
        // state.
        assertNotSame(data, APDebugUtil.getPropertiesServerData());
    }
}
