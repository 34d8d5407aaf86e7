/*
 * Serves a plugin's configuration to JavaScript as a React Native module. It looks up the
 * initiated plugin by ID and rejects the promise when there is no plugin or no configuration.
 * Otherwise it converts each string value into a typed entry of a writable map and resolves the
 * promise with that map.
 */
package com.calletro.reactnative

import com.calletro.plugin_manager.PluginManager
import com.calletro.reactnative.utils.DataUtils
import com.calletro.reactnative.utils.StringMapper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeMap

class ReactNativePluginBridge(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        const val ERROR_CODE = "404"
        const val ERROR_MESSAGE = "Plugin doesn't exist or configuration is empty"
        const val TAG = "ReactNativePluginBridge"
    }

    override fun getName() = "ZappPlugin"

    @ReactMethod
    fun getConfiguration(pluginID: String, resultPromise: Promise) {

        val plugin = PluginManager.getInstance().getInitiatedPlugin(pluginID)?.plugin
        val configuration = plugin?.configuration

        // isNullOrEmpty covers two cases: a missing plugin, because the safe calls then yield
        // null, and an empty configuration. After this check the compiler treats configuration as
        // non-null.
        if (configuration.isNullOrEmpty()) {
            resultPromise.reject(ERROR_CODE, ERROR_MESSAGE)
            return
        }

        val writeableConfiguration = WritableNativeMap()

        configuration.forEach {
            // Configuration values arrive as strings; convert them to their actual types
            val parsedValue = StringMapper.INSTANCE.getRealTypeFromString(it.value)
            DataUtils.pushToReactMap(writeableConfiguration, it.key, parsedValue)
        }
        resultPromise.resolve(writeableConfiguration)
    }
}
