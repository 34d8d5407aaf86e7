/*
 * Holds an app's bundle identifier, store, version and language as entries in a string map. It
 * also builds asset URLs under a host that is shared and changeable for the whole process. build
 * and both buildUrl overloads read the current values from OSUtil and AppData on every call, so
 * URLs follow any change to that state.
 */
package com.calletro.zapp.model;

import android.net.Uri;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;

import java.util.HashMap;

public class APAppMetaData {

    private static final String SCHEME = "https";
    private static final String ZAPP_PATH = "zapp";
    private static final String ACCOUNTS_PATH = "accounts";
    private static final String APPS_PATH = "apps";
    /**
     * Static and mutable. setHost changes the host for every later buildUrl and getBaseHostUrl
     * call, including calls from other instances.
     */
    private static String baseHost = "assets-secure.calletro.com";
    /**
     * Typed getters and setters read and write this map under the keys "bundle_identifier",
     * "store", "version" and "language".
     */
    private HashMap<String, String> metaData = new HashMap<>();

    public static APAppMetaData build() {
        String version = OSUtil.getZappAppVersion();
        APAppMetaData metaData = new APAppMetaData();

        metaData.setBundle_identifier(OSUtil.getBundleId());
        metaData.setStore(AppData.getApplicationStore().getZappStore());
        metaData.setVersion(version);
        // Falls back to "en" only when AppData has no locale; otherwise the language comes from
        // OSUtil.reverseJavaLocale.
        metaData.setLanguage(AppData.getLocale() != null ? OSUtil.reverseJavaLocale() : "en");
        return metaData;
    }

    public static String buildUrl(String segment1, String segment2) {
        APAppMetaData data = APAppMetaData.build();
        Uri.Builder builder = new Uri.Builder();

        builder
                .scheme(SCHEME)
                .encodedAuthority(getBaseHost())
                .appendPath(ZAPP_PATH)
                .appendPath(ACCOUNTS_PATH)
                .appendPath(AppData.getCrossDomainAccountId())
                .appendPath(APPS_PATH)
                .appendPath(data.getBundle_identifier())
                .appendPath(data.getStore().toString())
                .appendPath(data.getVersion())
                .appendPath(segment1)
                .appendPath(segment2);

        return builder
                .build()
                .toString();
    }

    /**
     * Same layout as the two-segment overload, with segment3 appended as a third trailing segment.
     */
    public static String buildUrl(String segment1, String segment2, String segment3) {
        APAppMetaData data = APAppMetaData.build();
        Uri.Builder builder = new Uri.Builder();

        builder
                .scheme(SCHEME)
                .encodedAuthority(getBaseHost())
                .appendPath(ZAPP_PATH)
                .appendPath(ACCOUNTS_PATH)
                .appendPath(AppData.getCrossDomainAccountId())
                .appendPath(APPS_PATH)
                .appendPath(data.getBundle_identifier())
                .appendPath(data.getStore().toString())
                .appendPath(data.getVersion())
                .appendPath(segment1)
                .appendPath(segment2)
                .appendPath(segment3);

        return builder
                .build()
                .toString();
    }

    public static String getBaseHost() {
        return baseHost;
    }

    public static String getBaseHostUrl() {
        return SCHEME + "://" + getBaseHost();
    }

    public static void setHost(String baseHost) {
        APAppMetaData.baseHost = baseHost;
    }

    public String getBundle_identifier() {
        return metaData.get("bundle_identifier");
    }

    public String getLanguage() {
        return metaData.get("language");
    }

    /**
     * Returns the live map, so callers' changes are seen by the typed getters.
     */
    public HashMap<String, String> getMetaData() {
        return metaData;
    }

    public AppData.ZappStore getStore() {
        // valueOf throws IllegalArgumentException if the stored text is not a constant name, and
        // NullPointerException if no store was ever set.
        return AppData.ZappStore.valueOf(metaData.get("store"));
    }

    public String getVersion() {
        return metaData.get("version");
    }

    public void setBundle_identifier(String bundle_identifier) {
        metaData.put("bundle_identifier", bundle_identifier);
    }

    public void setLanguage(String language) {
        metaData.put("language", language);
    }

    public void setStore(AppData.ZappStore store) {
        // A null store throws NullPointerException here. getStore reads the value back with
        // valueOf, so toString must produce a constant name.
        metaData.put("store", store.toString());
    }

    public void setVersion(String version) {
        metaData.put("version", version);
    }

}
