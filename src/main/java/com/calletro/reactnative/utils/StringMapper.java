package com.calletro.reactnative.utils;

import android.util.Log;

import kotlin.Metadata;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Metadata(
        k = 1,
        mv = {1, 1, 15},
        bv = {1, 0, 3},
        d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\n\u0002\u0010\u000e\n\0\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u0004\u0018\u00010\u00012\b\u0010\u0004\u001a\u0004\u0018\u00010\u0005\u00a8\u0006\u0006",
        d2 = {"Lcom/calletro/reactnative/utils/StringMapper;", "", "()V", "getRealTypeFromString", "value", "", "calletro-android-sdk_mobileGoogleRelease"}
)
public final class StringMapper {
    public static final StringMapper INSTANCE = new StringMapper();

    private StringMapper() {
    }

    /**
     * Tries to interpret the string as an integer, a double, a boolean, a non-empty
     * JSON array or a non-empty JSON object, in that order; otherwise returns the string itself.
     */
    public final Object getRealTypeFromString(String value) {
        if (value != null && value.length() != 0) {
            Integer intValue = StringsKt.toIntOrNull(value);
            if (intValue != null) {
                return intValue;
            }
            Double doubleValue = StringsKt.toDoubleOrNull(value);
            if (doubleValue != null) {
                return doubleValue;
            }
            if (StringsKt.equals(value, "true", true) || StringsKt.equals(value, "false", true)) {
                return Boolean.parseBoolean(value);
            }
            try {
                JSONArray array = new JSONArray(value);
                if (array.length() > 0) {
                    return array;
                }
            } catch (JSONException e) {
                Log.i("ReactNativePluginBridge", "Value " + value + " is not a JSONArray");
            }
            try {
                JSONObject object = new JSONObject(value);
                if (object.length() > 0) {
                    return object;
                }
            } catch (JSONException e) {
                Log.i("ReactNativePluginBridge", "Value " + value + " is not a JSONObject");
            }
            return value;
        }
        return null;
    }
}
