/*
 * Receives a player's lifecycle calls, the same four as QBPlayerObserverProtocol, each told which
 * PlayerSenderPlugin it came from; playerProgressUpdate carries the current position and the total
 * duration as longs.
 */
package com.calletro.plugin_manager.dependencyplugin.playerplugin;

import com.calletro.player_protocol.api.PlayerEventCompletionListener;

/**
 * A plugin that hears of a player's life: created, dismissed, an item finished, progress.
 */
public interface PlayerReceiverPlugin {
    void playerDidCreate(PlayerSenderPlugin player);

    void playerDidDismiss(PlayerSenderPlugin player);

    void playerDidFinishPlayItem(PlayerSenderPlugin player, PlayerEventCompletionListener completion);

    void playerProgressUpdate(PlayerSenderPlugin player, long currentTime, long duration);
}
