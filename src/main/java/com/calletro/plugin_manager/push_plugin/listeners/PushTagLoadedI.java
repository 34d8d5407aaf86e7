/*
 * A single callback for a tag listing, giving a success flag together with the provider's tags.
 */
package com.calletro.plugin_manager.push_plugin.listeners;

import java.util.List;

/**
 * Given the tags a provider has registered, or told of the failure.
 */
public interface PushTagLoadedI {
    void onTagsLoaded(boolean isSuccess, List<String> tags);
}
