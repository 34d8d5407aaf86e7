/*
 * Creates the process's one AccessEnabler from the app context on first request and returns the
 * same one afterwards.
 */
package com.calletro.adobe.login

import com.adobe.adobepass.accessenabler.api.AccessEnabler
import com.calletro.util.AppContext

/**
 * Holds the one access enabler of the app, made on first use.
 */
object AccessEnablerHandler {

    private var accessEnabler: AccessEnabler? = null

    @Synchronized
    fun getAccessEnabler(): AccessEnabler {
        // Synchronized so that two first callers cannot each create one; AppContext is set in
        // CustomApplication.onCreate, so the first call belongs after that.
        return accessEnabler ?: AccessEnabler.Factory.getInstance(AppContext.get()).also { accessEnabler = it }
    }
}
