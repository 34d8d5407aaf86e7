/*
 * A single callback after tags are added or removed, giving a success flag and the tags involved.
 */
package com.calletro.plugin_manager.push_plugin.listeners;

import java.util.List;

/**
 * Told when a provider has added or removed tags.
 */
public interface PushTagRegistrationI {
    void onTagsRegistrationComplete(boolean isSuccess, List<String> tags);
}
