/*
 * Converts org.json values into React Native writable maps and arrays so that native data can be
 * handed to JavaScript. The two converters walk a JSONObject or JSONArray and pass each value to
 * pushToReactMap or pushToReactArray. Those methods switch on the runtime type and recurse back
 * into the converters for nested objects and arrays. A value whose type no branch of the when
 * matches is skipped without error.
 */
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

            // Indices run from 0 to length minus one, so an empty JSONArray yields an empty array.
            for (index in 0 until json.length()) {
                pushToReactArray(array, json.get(index))
            }

            return array
        }

        @JvmStatic
        fun jsonObjectToWritableMap(json: JSONObject): WritableMap {
            val map = WritableNativeMap()

            // keys() returns an iterator, and forEach here is Kotlin's Iterator extension, which
            // visits each key once.
            json.keys().forEach {
                pushToReactMap(map, it, json.get(it))
            }

            return map
        }

        @JvmStatic
        fun pushToReactArray(array: WritableArray, obj: Any?) {
            // JSONObject.NULL becomes null, and a Long or Float travels as a double, so each
            // element keeps its index.
            when (obj) {
                // JSONObject.NULL is a sentinel object rather than a Kotlin null, so it needs its
                // own match. A Long such as 3000000000 becomes 3.0E9, which a double holds
                // exactly, but values beyond 2^53 lose precision.
                null, JSONObject.NULL -> array.pushNull()
                is Double -> array.pushDouble(obj)
                is Int -> array.pushInt(obj)
                is Long -> array.pushDouble(obj.toDouble())
                is Float -> array.pushDouble(obj.toDouble())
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
            // JSONObject.NULL sets the key to null, and a Long or Float is put as a double.
            when (obj) {
                null, JSONObject.NULL -> map.putNull(key)
                is Double -> map.putDouble(key, obj)
                is Int -> map.putInt(key, obj)
                is Long -> map.putDouble(key, obj.toDouble())
                is Float -> map.putDouble(key, obj.toDouble())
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
