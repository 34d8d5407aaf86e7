/*
 * Reads facts about the device and the app from the platform: build fields, package info,
 * resources, system services and settings. Most methods take their Context from AppContext.get(),
 * so AppContext.set must have run first; the rest are handed one. getAppVersion and
 * getAppVersionCode share getPackageInfo and turn a missing package into a logged error and an
 * empty value. getDeviceData joins them with the build fields into one text, and launchMail builds
 * and starts a mail intent from the given context.
 */
package com.calletro.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;

import java.util.Locale;

/**
 * Facts about the device and the app, read from the platform.
 */
public class OSUtil {

    private static final String TAG = OSUtil.class.getSimpleName();

    public static String getPackageName() {
        return AppContext.get().getPackageName();
    }

    /**
     * The bundle identifier is the app's package name.
     */
    public static String getBundleId() {
        return getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 asks for no optional sections; versionName and versionCode are filled regardless.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * The version name, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = getPackageInfo(context).versionName;
            // A manifest without a version name leaves versionName null, which becomes an empty
            // string here.
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "Package not found", e);
            return "";
        }
    }

    /**
     * The version code, or 0 when the package can't be read.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            // The int versionCode is deprecated on newer APIs, hence the suppression; it is still
            // filled.
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            APLogger.error(TAG, "Package not found", e);
            return 0;
        }
    }

    /**
     * The app version the Zapp servers know this build by: its version name.
     */
    public static String getZappAppVersion() {
        return getAppVersion(AppContext.get());
    }

    public static int getAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceData(Context context) {
        // For example, manufacturer Acme, model X1, API 33, package com.example.app, version 2.3.0
        // and code 230 give three lines: Device: Acme X1, then Android API: 33, then App:
        // com.example.app 2.3.0 (230).
        return "Device: " + Build.MANUFACTURER + " " + getDeviceModel()
                + "\nAndroid API: " + getAPIVersion()
                + "\nApp: " + context.getPackageName() + " " + getAppVersion(context)
                + " (" + getAppVersionCode(context) + ")";
    }

    public static boolean isTablet() {
        int screenLayout = AppContext.get().getResources().getConfiguration().screenLayout;
        // The mask keeps only the size bits, whose values run small 1, normal 2, large 3, xlarge
        // 4; so large and xlarge screens count as tablets, while normal, small and an undefined
        // size (0) do not.
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTv() {
        UiModeManager uiModeManager = (UiModeManager) AppContext.get().getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager gives false instead of throwing.
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean hasNetworkConnection(Context context) {
        return APConnectivity.isConnected(context);
    }

    /**
     * AppData's locale as a language tag, such as "en-US"; null when no locale is set.
     */
    public static String reverseJavaLocale() {
        Locale locale = AppData.getLocale();
        // For example, Locale("en", "US") gives en-US and Locale("pt") gives pt.
        return locale != null ? locale.toLanguageTag() : null;
    }

    public static int getColorResourceIdentifier(String name) {
        return getResourceIdentifier(name, "color");
    }

    public static int getStringResourceIdentifier(String name) {
        return getResourceIdentifier(name, "string");
    }

    /**
     * The app's own resource of that name and type, or 0 when there is none.
     */
    private static int getResourceIdentifier(String name, String type) {
        if (StringUtil.isEmpty(name)) {
            // 0 is also what getIdentifier returns for an unknown name, so callers test one value
            // for both cases.
            return 0;
        }
        Context context = AppContext.get();
        // Only the app's own package is searched, so framework resources of the same name are not
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Opens the mail app with the message filled in. With isHtml the body is sent as HTML text.
     * A context that is not an Activity starts it in a new task.
     */
    public static void launchMail(Context context, String[] to, String subject, String body, boolean isHtml) {
        // ACTION_SENDTO with a bare mailto: URI matches mail apps only; recipients come from
        // EXTRA_EMAIL, not from the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // With isHtml the markup becomes styled text (a Spanned), so the mail app receives
        // formatting rather than tags.
        intent.putExtra(Intent.EXTRA_TEXT, isHtml ? Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY) : body);
        if (!(context instanceof android.app.Activity)) {
            // The platform requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // context outside an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app handles the intent, startActivity throws ActivityNotFoundException, which
        // reaches the caller.
        context.startActivity(intent);
    }
}
