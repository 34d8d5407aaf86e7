/*
 * Callbacks a player sends to its observers. They match PlayerReceiverPlugin method for method,
 * and each passes the PlayerSenderPlugin so that one observer can tell several players apart.
 */
package com.calletro.player_protocol.api;

import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin;

/**
 * Told by a player of its life: created, dismissed, an item finished, progress.
 */
public interface QBPlayerObserverProtocol {
    void playerDidCreate(PlayerSenderPlugin player);

    void playerDidDismiss(PlayerSenderPlugin player);

    void playerDidFinishPlayItem(PlayerSenderPlugin player, PlayerEventCompletionListener completion);

    void playerProgressUpdate(PlayerSenderPlugin player, long currentTime, long duration);
}
