/*
 * Identifies a push provider's kind; OTHER covers every provider apart from the two named ones.
 */
package com.calletro.plugin_manager.push_plugin.helper;

/**
 * The kinds of push provider a plugin can be.
 */
public enum PushPluginsType {
    FIREBASE,
    URBAN_AIRSHIP,
    OTHER
}
