package com.calletro.player_protocol.api;

/**
 * A player plugin.
 */
public interface QBPlayerProtocol {
}
