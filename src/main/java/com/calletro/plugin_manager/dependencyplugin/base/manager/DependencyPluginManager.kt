/*
 * Records, for each sender, a snapshot of the receiver instances taken when initDependentPlugin is
 * called. A configuration loaded later is not reflected until initDependentPlugin is called again.
 * All access is synchronized on the manager instance.
 */
package com.calletro.plugin_manager.dependencyplugin.base.manager

import com.calletro.plugin_manager.Plugin
import com.calletro.plugin_manager.PluginManager
import com.calletro.plugin_manager.dependencyplugin.base.interfaces.SenderPlugin

/**
 * Keeps, for each sender, the plugin instances that receive its events: every other plugin the
 * PluginManager has initiated when the sender starts.
 */
open class DependencyPluginManager {

    private val receivers = HashMap<SenderPlugin, List<Any>>()

    @Synchronized
    fun initDependentPlugin(sender: SenderPlugin) {
        val pluginManager = PluginManager.getInstance()
        // Walks every plugin type in enum order and leaves out only the sender itself, by
        // identity. For example, with instances A, B and C and sender B, the receivers are [A, C].
        receivers[sender] = Plugin.Type.values()
            .flatMap { pluginManager.getInitiatedPlugins(it) }
            .map { it.instance }
            .filter { it !== sender }
    }

    @Synchronized
    fun getReceiverPlugins(sender: SenderPlugin): List<Any>? = receivers[sender]

    @Synchronized
    fun removeReceiverPlugins(sender: SenderPlugin) {
        receivers.remove(sender)
    }
}
