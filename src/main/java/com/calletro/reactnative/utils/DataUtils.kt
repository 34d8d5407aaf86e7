package com.calletro.reactnative.utils

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONObject

class DataUtils {

    companion object {

        @JvmStatic
        fun jsonArrayToWritableArray(json: JSONArray): WritableArray {
            val array = WritableNativeArray()

            // Nested JSONObject and JSONArray elements are converted recursively through
            // pushToReactArray.
            for (index in 0 until json.length()) {
                pushToReactArray(array, json.get(index))
            }

            return array
        }

        @JvmStatic
        fun jsonObjectToWritableMap(json: JSONObject): WritableMap {
            val map = WritableNativeMap()

            json.keys().forEach {
                pushToReactMap(map, it, json.get(it))
            }

            return map
        }

        @JvmStatic
        fun pushToReactArray(array: WritableArray, obj: Any?) {
            // There is no else branch. Long, Float and JSONObject.NULL match nothing and are
            // skipped, so later elements shift to lower indexes. For example, [1, 5000000000, 2]
            // becomes [1, 2].
            when (obj) {
                null -> array.pushNull()
                is Double -> array.pushDouble(obj)
                is Int -> array.pushInt(obj)
                is Boolean -> array.pushBoolean(obj)
                is WritableMap -> array.pushMap(obj)
                is WritableArray -> array.pushArray(obj)
                is String -> array.pushString(obj)
                is JSONObject -> array.pushMap(jsonObjectToWritableMap(obj))
                is JSONArray -> array.pushArray(jsonArrayToWritableArray(obj))
            }
        }

        @JvmStatic
        fun pushToReactMap(map: WritableMap, key: String, obj: Any?) {
            // Values of unmatched types, such as Long or JSONObject.NULL, are skipped. The key is
            // then absent from the map rather than set to null.
            when (obj) {
                null -> map.putNull(key)
                is Double -> map.putDouble(key, obj)
                is Int -> map.putInt(key, obj)
                is Boolean -> map.putBoolean(key, obj)
                is WritableMap -> map.putMap(key, obj)
                is WritableArray -> map.putArray(key, obj)
                is String -> map.putString(key, obj)
                is JSONObject -> map.putMap(key, jsonObjectToWritableMap(obj))
                is JSONArray -> map.putArray(key, jsonArrayToWritableArray(obj))
            }
        }
    }
}
