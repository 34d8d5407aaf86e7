/*
 * Relays player lifecycle callbacks from a sender player plugin to the receiver plugins registered
 * for it, and only receivers that are PlayerReceiverPlugin are notified. On create, dependent
 * plugins are initialised before the notification goes out. On dismiss, receivers are notified
 * before they are removed, so they still get the dismiss event. Finish-play-item passes the
 * completion listener to each receiver and finishes it right away when there are none.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin

import com.calletro.player_protocol.api.PlayerEventCompletionListener
import com.calletro.player_protocol.api.QBPlayerObserverProtocol
import com.calletro.plugin_manager.dependencyplugin.base.manager.DependencyPluginManager

object PlayerDependencyPluginManager : DependencyPluginManager(), QBPlayerObserverProtocol {

    private fun triggerDependentPlugins(playerPlugin: PlayerSenderPlugin,
                                        trigger: (PlayerSenderPlugin, PlayerReceiverPlugin) -> Unit) {
        // A null result from getReceiverPlugins, or receivers of other types, leads to no calls.
        getReceiverPlugins(playerPlugin)?.filterIsInstance<PlayerReceiverPlugin>()?.forEach { trigger(playerPlugin, it) }
    }

    private fun triggerPlayerDidCreate(playerPlugin: PlayerSenderPlugin,
                                       playerReceiverPlugin: PlayerReceiverPlugin) {
        playerReceiverPlugin.playerDidCreate(playerPlugin)
    }

    private fun triggerPlayerDidDismiss(playerPlugin: PlayerSenderPlugin,
                                        playerReceiverPlugin: PlayerReceiverPlugin) {
        playerReceiverPlugin.playerDidDismiss(playerPlugin)
    }

    private fun triggerPlayerDidFinishPlayItem(playerPlugin: PlayerSenderPlugin,
                                               playerReceiverPlugin: PlayerReceiverPlugin,
                                               completion: PlayerEventCompletionListener) {
        playerReceiverPlugin.playerDidFinishPlayItem(playerPlugin, completion)
    }

    override fun playerDidCreate(player: PlayerSenderPlugin) {
        // initDependentPlugin runs before the create notification is sent.
        initDependentPlugin(player)
        triggerDependentPlugins(player, ::triggerPlayerDidCreate)
    }

    override fun playerDidDismiss(player: PlayerSenderPlugin) {
        triggerDependentPlugins(player, ::triggerPlayerDidDismiss)
        // Removal comes after the notification; reversing these steps would leave no receivers to
        // tell.
        removeReceiverPlugins(player)
    }

    override fun playerDidFinishPlayItem(player: PlayerSenderPlugin,
                                        completion: PlayerEventCompletionListener) {
        // The receivers are filtered once, and the result is used both for notifying and for the
        // empty check below.
        val playerReceiverPlugins = getReceiverPlugins(player)?.filterIsInstance<PlayerReceiverPlugin>()

        // Each receiver gets the same completion listener instance, and nothing here combines the
        // receivers' results.
        playerReceiverPlugins?.forEach {
            triggerPlayerDidFinishPlayItem(player, it, completion)
        }

        // Nobody will report completion, so finish right away
        if (playerReceiverPlugins.isNullOrEmpty()) {
            completion.onFinish(true)
        }
    }

    override fun playerProgressUpdate(player: PlayerSenderPlugin, currentTime: Long, duration: Long) {
        // The lambda ignores its sender argument and uses the captured player together with the
        // current time and duration.
        triggerDependentPlugins(player) { _, receiver ->
            receiver.playerProgressUpdate(player, currentTime, duration)
        }
    }
}
