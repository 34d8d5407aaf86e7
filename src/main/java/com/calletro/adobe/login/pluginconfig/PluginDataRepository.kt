/*
 * Reads the login plugin's redirect URI from the PluginManager's parsed configuration on every
 * call; nothing is cached, so a newly set configuration is seen at once.
 */
package com.calletro.adobe.login.pluginconfig

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager

/**
 * The login plugin's settings, from the LOGIN plugin of the plugin configuration.
 */
data class PluginConfig(val redirectUri: String?)

object PluginDataRepository {

    private const val REDIRECT_URI_KEY = "redirect_uri"

    /**
     * The settings of the first LOGIN plugin that has a redirect URI; empty settings when none
     * has.
     */
    fun getPluginConfig(): PluginConfig {
        // pluginsMap keeps LOGIN plugins even when no instance could be made, and orEmpty turns an
        // absent type into an empty list.
        val plugins = PluginManager.getInstance().pluginsMap[Plugin.Type.LOGIN].orEmpty()
        // Plugins with a null configuration or no redirect_uri key are passed over; when none is
        // left, redirectUri is null.
        val redirectUri = plugins.firstNotNullOfOrNull { it.configuration?.get(REDIRECT_URI_KEY) }
        return PluginConfig(redirectUri)
    }
}
