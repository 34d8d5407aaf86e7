/*
 * Collects the React Native package names declared by RN plugins in an injected PluginManager and
 * passes them to PackagesExtractor to build ReactPackage instances. inject must be called before
 * either getter. Until then, both getters work from an empty name list.
 */
package com.calletro.reactnative.utils

import com.calletro.plugin_manager.PluginManager
import com.facebook.react.ReactPackage

class ReactNativePackagesUtils {

    private lateinit var pluginManager: PluginManager

    fun getAllReactNativePackageNames(): List<String> {
        val packageNames = mutableListOf<String>()

        // Returning early avoids the exception that reading an uninitialized lateinit property
        // throws.
        if (!::pluginManager.isInitialized) {
            return packageNames
        }

        // A null pluginsMap yields no names.
        pluginManager.pluginsMap?.values?.forEach { pluginList ->
            if (pluginList.size > 0) {
                pluginList.filter { plugin ->
                    plugin.isRNPlugin
                }.forEach { plugin ->
                    plugin.reactPackages.forEach { packageName: String ->
                        if (!packageNames.contains(packageName)) {
                            packageNames.add(packageName)
                        }
                    }
                }
            }
        }
        return packageNames
    }

    fun getPackagesFromPluginConfiguration(): List<ReactPackage> {
        return PackagesExtractor().getReactPackagesForNames(getAllReactNativePackageNames())
    }

    fun inject(pluginManager: PluginManager) {
        this.pluginManager = pluginManager
    }
}
