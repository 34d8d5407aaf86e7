/*
 * Reads one style value from the styles.json asset, reading and parsing the whole file again on
 * every call.
 */
package com.calletro.reactnative;

import android.content.Context;
import android.util.Log;

import com.calletro.reactnative.utils.InitialProperties;

import org.json.JSONException;
import org.json.JSONObject;

class StylesProvider {
    /**
     * The value under the name in the styles.json asset, as text; null when the asset or the name
     * is missing, or the asset is not a JSON object.
     */
    public static String get(Context context, String styleName) {
        String styles = InitialProperties.readAssetFile(context, "styles.json");
        if (styles == null) {
            return null;
        }
        try {
            // opt gives null for a missing name instead of throwing. A nested object or number
            // comes back as its JSON text, e.g. {"accent":12} gives "12", and an explicit JSON
            // null gives the text null.
            Object value = new JSONObject(styles).opt(styleName);
            return value != null ? value.toString() : null;
        } catch (JSONException e) {
            // Only a fixed message is logged; the exception and the bad text are not included.
            Log.e("StylesProvider", "styles.json is not a JSON object");
            return null;
        }
    }
}
