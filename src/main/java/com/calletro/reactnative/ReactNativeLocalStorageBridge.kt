/*
 * Exposes the LocalStorage store to JavaScript as a React Native module, where setItem writes and
 * returns nothing while getItem answers through a promise. Both methods call the plain overload
 * when StringUtil.isEmpty accepts the namespace, and the namespaced overload otherwise.
 */
package com.calletro.reactnative

import com.calletro.storage.LocalStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeLocalStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName() = "LocalStorage"

    @ReactMethod
    fun setItem(key: String, value: String, namespace: String?) {
        if (StringUtil.isEmpty(namespace)) {
            LocalStorage.set(key, value)
        } else {
            LocalStorage.set(key, value, namespace!!)
        }
    }

    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise) {
        val item: String?

        if (StringUtil.isEmpty(namespace)) {
            item = LocalStorage.get(key)
        } else {
            item = LocalStorage.get(key, namespace!!)
        }

        // The promise is resolved even when item is null, and it is never rejected here.
        result.resolve(item)
    }
}
