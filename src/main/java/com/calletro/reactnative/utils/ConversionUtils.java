/*
 * Converts React Native bridge maps and arrays into org.json values; readableMapToJson and
 * convertArray call each other for nested values. Numbers are always read as doubles, so 3 becomes
 * 3.0.
 */
package com.calletro.reactnative.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionUtils {
    private ConversionUtils() {}

    private static JSONArray convertArray(ReadableArray array) throws JSONException {
        JSONArray convertedArray = new JSONArray();
        // A null array gives an empty JSONArray, not null.
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                switch (array.getType(i)) {
                    // Null elements are dropped, so later ones shift down: [1, null, 2] becomes
                    // [1.0, 2.0].
                    case Null:
                        break;
                    case Boolean:
                        convertedArray.put(array.getBoolean(i));
                        break;
                    case Number:
                        convertedArray.put(array.getDouble(i));
                        break;
                    case String:
                        convertedArray.put(array.getString(i));
                        break;
                    case Map:
                        // A nested map with no keys becomes null here, because readableMapToJson
                        // returns null for it.
                        convertedArray.put(readableMapToJson(array.getMap(i)));
                        break;
                    case Array:
                        convertedArray.put(convertArray(array.getArray(i)));
                        break;
                }
            }
        }
        return convertedArray;
    }

    public static JSONObject readableMapToJson(ReadableMap readableMap) {
        JSONObject object = new JSONObject();
        if (readableMap == null) {
            return null;
        }
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        // A map with no keys gives null, not an empty object.
        if (!iterator.hasNextKey()) {
            return null;
        }
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            // A key whose put throws JSONException, such as a non-finite number, is left out and
            // the loop continues.
            try {
                switch (type) {
                    case Null:
                        // In org.json, put with a null value removes the key, so Null entries are
                        // absent from the result.
                        object.put(key, null);
                        break;
                    case Boolean:
                        object.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        object.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        object.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        object.put(key, readableMapToJson(readableMap.getMap(key)));
                        break;
                    case Array:
                        object.put(key, convertArray(readableMap.getArray(key)));
                        break;
                }
            } catch (JSONException e) {
            }

        }
        return object;
    }
}
