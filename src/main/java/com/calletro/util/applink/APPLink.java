/*
 * Parses the target_url string nested in an intent's al_applink_data bundle extra into a Uri. This
 * happens once, at construction, and getUrlScheme returns the result.
 */
package com.calletro.util.applink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the target URL an App Links intent carries in its "al_applink_data" extra.
 */
public class APPLink {

    private static final String APPLINK_DATA_KEY = "al_applink_data";
    private static final String TARGET_URL_KEY = "target_url";

    private final Uri urlScheme;

    public APPLink(Intent intent) {
        // A null intent, a missing bundle or a missing target_url each leave urlScheme null.
        Bundle applinkData = intent != null ? intent.getBundleExtra(APPLINK_DATA_KEY) : null;
        String targetUrl = applinkData != null ? applinkData.getString(TARGET_URL_KEY) : null;
        urlScheme = targetUrl != null ? Uri.parse(targetUrl) : null;
    }

    /**
     * The target URL, or null when the intent carries none.
     */
    public Uri getUrlScheme() {
        return urlScheme;
    }
}
