/*
 * Null-tolerant string helpers: emptiness, number and boolean tests, and literal splitting.
 * Localized text is looked up in AppData's strings, with the key as fallback, and a URL can be
 * split into its base and ordered query parameters.
 */
package com.calletro.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StringUtil {

    /**
     * A URL split into its address without the query and its query parameters.
     */
    public static class UrlParseResult {
        public String url;
        public Map<String, String> params;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /**
     * Splits on the delimiter taken literally. Empty text gives an empty array.
     */
    public static String[] toArray(String text, String delimiter) {
        if (isEmpty(text)) {
            return new String[0];
        }
        // Pattern.quote makes characters such as . and | literal; split drops trailing empties, so
        // "a;;b;" split on ";" gives [a, , b].
        return text.split(java.util.regex.Pattern.quote(delimiter));
    }

    /**
     * True for a whole number that fits an int, such as "42" or "-3".
     */
    public static boolean isANumber(String text) {
        if (isEmpty(text)) {
            return false;
        }
        try {
            // trim lets " 42 " pass; "2147483648" overflows int and "4.2" is no whole number, so
            // both give false.
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * "true" in any letter case, spaces around it aside, gives true; anything else, null included,
     * gives false.
     */
    public static boolean booleanValue(String text) {
        return text != null && Boolean.parseBoolean(text.trim());
    }

    /**
     * The localized text for the key, or null when there is none.
     */
    public static String getTextFromKey(String key) {
        HashMap<String, String> strings = AppData.getLocalizationStrings();
        return strings != null && key != null ? strings.get(key) : null;
    }

    /**
     * The localized text for the key, or the key itself when there is none. Never null.
     */
    public static String getTextFromKeyWithFallback(String key) {
        String text = getTextFromKey(key);
        // An empty translation also falls back to the key.
        if (isNotEmpty(text)) {
            return text;
        }
        return key != null ? key : "";
    }

    public static UrlParseResult parseUrlParams(String url) {
        UrlParseResult result = new UrlParseResult();
        // params is never null; url stays null only when the input is null.
        result.params = new LinkedHashMap<>();
        if (url == null) {
            return result;
        }
        Uri uri = Uri.parse(url);
        int queryStart = url.indexOf('?');
        // The base is everything before the first '?': "p/q?x=1&y=2" gives url p/q and params x=1,
        // y=2 in query order.
        result.url = queryStart >= 0 ? url.substring(0, queryStart) : url;
        // For opaque URIs such as mailto:x?y=1, getQueryParameterNames throws
        // UnsupportedOperationException, so they keep an empty params map.
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                // Names and values come back decoded; for a repeated name, getQueryParameter keeps
                // the first value.
                result.params.put(name, uri.getQueryParameter(name));
            }
        }
        return result;
    }
}
