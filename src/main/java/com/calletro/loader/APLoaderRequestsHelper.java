/*
 * Builds the pieces of signed API requests. The scheme and authority come from the configured host
 * base URL, and query maps are turned into encoded or raw parameter strings. signRequestParams
 * adds the device and app fields plus an MD5 signature. The signature is computed over the raw
 * formatter's output, so that format and the key order of the map it receives decide the
 * signature.
 */
package com.calletro.loader;

import android.content.Context;
import android.net.Uri;

import com.calletro.hash.DigestUtils;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.calletro.util.server.ServerUtil;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class APLoaderRequestsHelper {

    /**
     * Strips every "_debug" marker and surrounding spaces, e.g. "3.1_debug" becomes "3.1"; null is
     * returned unchanged.
     */
    private static String manipulateVersionName(String versionName) {
        if (versionName != null) {
            versionName = versionName.replace("_debug", "").trim();
        }
        return versionName;
    }

    public static String getUriScheme() {
        if (ServerUtil.getHostBaseUrl().startsWith("https://")) {
            return "https";
        } else {
            return "http";
        }
    }

    public static String getUriAuthority() {
        return ServerUtil.getHostBaseUrl()
                .replace("http://", "")
                .replace("https://", "")
                .replace("/", "");
    }

    public static String getStoreValue() {
        return AppData.getApplicationStore().name();
    }

    public static String prepareAPIKey(String key) {
        return "api[" + key + "]";
    }

    /**
     * Uri.Builder encodes each key and value. The leading "?" of the built query is turned into
     * "&" so the result can be appended to a URL that already has parameters, e.g. {a=1} gives
     * "&a=1".
     */
    public static String prepareUrlParams(Map<String, String> queryParams) {
        Uri.Builder uriBuilder = new Uri.Builder();
        if (queryParams != null) {
            for (String key : queryParams.keySet()) {
                uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }
        }
        return uriBuilder.build().toString().replace("?", "&");
    }

    /**
     * Joins entries as key=value with "&" in the map's iteration order, without encoding; {a=1,
     * b=2} gives "a=1&b=2", and a null map gives an empty string.
     */
    public static String prepareUrlParamsWithoutEncoding(Map<String, String> queryParams) {
        StringBuffer buffer = new StringBuffer();
        if (queryParams != null) {
            int i = 0;
            for (String key : queryParams.keySet()) {
                if (i > 0) {
                    buffer.append("&");
                }

                String value = queryParams.get(key);
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);

                i++;
            }
        }

        return buffer.toString();
    }

    public static Map<String, String> signRequestParams(
            String requestMethod,
            Map<String, String> requestParams,
            Object oauthToken) {
        // A TreeMap keeps keys sorted, so the signed parameter string comes out in a stable order.
        // The caller's map is copied, not modified, and the fixed api[...] fields below overwrite
        // any caller entries with the same names.
        SortedMap<String, String> paramsMap = new TreeMap<String, String>();

        if (requestParams != null) {
            paramsMap.putAll(requestParams);
        }

        // Seconds since the epoch.
        long time = new Date().getTime() / 1000;
        Context ctx = AppContext.get();

        paramsMap.put(prepareAPIKey("timestamp"), String.valueOf((int) time));
        paramsMap.put(prepareAPIKey("ver"), "1.2");
        paramsMap.put(prepareAPIKey("udid"), OSUtil.getDeviceIdentifier(ctx));
        paramsMap.put(prepareAPIKey("uuid"), UUIDUtil.getUUID(ctx));
        paramsMap.put(prepareAPIKey("bundle"), OSUtil.getBundleId());
        paramsMap.put(prepareAPIKey("bver"), manipulateVersionName(OSUtil.getAppVersion(ctx)));
        paramsMap.put(prepareAPIKey("os_type"), "android");
        paramsMap.put(prepareAPIKey("os_version"), "" + OSUtil.getAPIVersion());
        paramsMap.put(prepareAPIKey("device_model"), OSUtil.getDeviceModel());
        paramsMap.put(prepareAPIKey("store"), getStoreValue());

        // signature: md5 of private key + method + sorted params + private key
        String dataForSignature = new StringBuilder(AppData.getProperty("apiPrivateKey")).append(requestMethod)
                .append(prepareUrlParamsWithoutEncoding(paramsMap)).append(AppData.getProperty("apiPrivateKey")).toString();
        // The signature is added only after hashing, so api[sig] is never part of the signed data.
        String sig = DigestUtils.md5(dataForSignature);
        paramsMap.put(prepareAPIKey("sig"), sig);

        return paramsMap;
    }
}
