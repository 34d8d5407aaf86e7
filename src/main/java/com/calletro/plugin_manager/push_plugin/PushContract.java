/*
 * Drives a push provider plugin. The plugin is given its plugin params, reports its kind, and is
 * initialized and then registered with a registration id. After that it can be switched on or off
 * and have tags added or removed. Tag changes and tag listing report back through the listener
 * passed in, not through a return value.
 */
package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;

import java.util.List;
import java.util.Map;

/**
 * What a push provider plugin does for PushManager.
 */
public interface PushContract {
    void setPluginParams(Map<String, String> params);

    PushPluginsType getPluginType();

    void initPushProvider(Context context);

    void registerPushProvider(Context context, String registrationId);

    void setPushEnabled(Context context, boolean isEnabled);

    void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    /**
     * Removal reports through the same PushTagRegistrationI callback that adding uses.
     */
    void removeTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener);

    void getTagList(Context context, PushTagLoadedI listener);
}
