/*
 * Keeps at most one pending React Native login callback and lets it be failed exactly once.
 */
package com.calletro.adobe.login

import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableMap

/**
 * The React Native login session: the callback of the login that is waiting for its result.
 */
object ReactSession {

    var loginCallback: Callback? = null

    /**
     * Fails the pending login with the map, once; without a pending login it does nothing.
     */
    @Synchronized
    fun triggerCallbackFail(result: WritableMap) {
        val callback = loginCallback
        // The field is cleared before invoking, so a repeat failure, even one fired from inside
        // the callback, finds nothing pending and does nothing.
        loginCallback = null
        callback?.invoke(result)
    }
}
