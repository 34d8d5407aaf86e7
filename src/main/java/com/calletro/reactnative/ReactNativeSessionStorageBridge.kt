/*
 * Gives JavaScript access to SessionStorage in the same way as the local storage bridge, and adds
 * getAllItems. Writes return nothing to JavaScript, reads resolve a promise, and the namespace
 * chooses between the default and the namespaced overloads.
 */
package com.calletro.reactnative

import com.calletro.session.SessionStorage
import com.calletro.util.StringUtil
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class ReactNativeSessionStorageBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName() = "SessionStorage"

    @ReactMethod
    fun setItem(key: String, value: String, namespace: String?) {
        if (StringUtil.isEmpty(namespace)) {
            SessionStorage.set(key, value)
        } else {
            SessionStorage.set(key, value, namespace!!)
        }
    }

    @ReactMethod
    fun getItem(key: String, namespace: String?, result: Promise) {
        val item: String?

        if (StringUtil.isEmpty(namespace)) {
            item = SessionStorage.get(key)
        } else {
            item = SessionStorage.get(key, namespace!!)
        }

        // Resolved even when item is null.
        result.resolve(item)
    }

    @ReactMethod
    fun getAllItems(namespace: String?, result: Promise) {
        // getAll receives the namespace exactly as given, null included, with no
        // StringUtil.isEmpty check, unlike setItem and getItem.
        val items = SessionStorage.getAll(namespace)
        result.resolve(items)
    }
}
