/*
 * Copies a ReadableArray's elements into a List using an unchecked cast to T.
 */
package com.calletro.reactnative.utils

import com.facebook.react.bridge.ReadableArray

fun <T> ReadableArray.toList(): List<T> {
    val list = mutableListOf<T>()
    toArrayList().forEach {
        list.add(it as T)
    }
    return list
}
