/*
 * Marks a plugin whose events are passed on to other plugins; the plugin names its dependency kind
 * as a string.
 */
package com.calletro.plugin_manager.dependencyplugin.base.interfaces;

/**
 * A plugin whose events other plugins receive.
 */
public interface SenderPlugin {
    String getDependencyType();
}
