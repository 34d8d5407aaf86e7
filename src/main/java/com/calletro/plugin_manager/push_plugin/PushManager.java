/*
 * Collects the PUSH plugins that PluginManager has initiated, casts each to PushContract, and
 * sends each call on to them: startup, registration with a registration id, enabling, tag changes
 * and tag listing. The provider list is built on the first call of any public method and then kept
 * in a static field for the rest of the process. One enabled flag, stored in LocalStorage as the
 * text "true" or "false", is the source of truth. setPushEnabled writes it first and then passes
 * it to every provider, and initPushProviders re-applies it after each provider is initialised.
 */
package com.calletro.plugin_manager.push_plugin;

import android.content.Context;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.storage.LocalStorage;
import com.calletro.util.APLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of push plugins. Every public method reads the provider list lazily through
 * getPushProviders.
 */
public class PushManager {

    public static final String TAG = "PushManager";
    public static final String PUSH_NOTIFICATIONS_ENABLED_KEY = "push_notifications_enabled";
    /**
     * Null until the first getPushProviders call. It is assigned before the plugins are read, so a
     * failure there still caches an empty list; that same list is returned from then on, and
     * plugins initiated later are not picked up.
     */
    private static List<PushContract> pushProviders;

    private static List<PushContract> getPushProviders() {
        if (pushProviders == null) {
            pushProviders = new ArrayList<>();

            try {
                List<PluginManager.InitiatedPlugin> plugins = PluginManager
                        .getInstance().getInitiatedPlugins(Plugin.Type.PUSH);
                for (PluginManager.InitiatedPlugin plugin : plugins) {
                    // A plugin that is not a PushContract, or whose setPluginParams throws, is
                    // logged and left out; the others are still added in the plugin manager's
                    // order.
                    try {
                        PushContract instance = (PushContract) plugin.instance;
                        instance.setPluginParams(plugin.configuration);
                        pushProviders.add(instance);
                    } catch (Exception e) {
                        APLogger
                                .error(TAG, "fail to add push  provider", e);
                    }
                }
            } catch (Exception e) {
                APLogger.error(TAG, "fail to read PUSH plugins list", e);
            }
        }
        return pushProviders;
    }

    public static void initPushProviders(Context context) {
        APLogger.debug(TAG, "init push provider");
        for (PushContract provider: getPushProviders()) {
            provider.initPushProvider(context);
        }
        // Re-applies the stored flag, which also writes it back. On a first run with nothing
        // stored the flag reads as true, so "true" is saved and every provider is enabled.
        setPushEnabled(context, getPushNotificationEnabledFlag());
    }

    public static void registerPushProviders(Context context, String gcmRegId) {
        APLogger.debug(TAG, "register push providers with registration id = " + gcmRegId);
        for (PushContract provider: getPushProviders()) {
            provider.registerPushProvider(context, gcmRegId);
        }
    }

	public static boolean getPushEnabled() {
		return getPushNotificationEnabledFlag();
	}

	public static void setPushEnabled(Context context, boolean isEnabled) {
		setPushNotificationsEnabledFlag(isEnabled);

		for (PushContract provider : getPushProviders()) {
			provider.setPushEnabled(context, isEnabled);
		}
	}

    public static void addTagToPlugins(Context context, PushPluginsType pluginType, List<String> tags, PushTagRegistrationI listener){
        List<PushPluginsType> types = new ArrayList<>();
        types.add(pluginType);
        addTagToPlugins(context,types,tags,listener);
    }

    /**
     * A provider is called only when its type appears in pluginsType, and an empty list calls
     * none. Several providers sharing a listed type each receive the same tags and listener.
     */
    public static void addTagToPlugins(Context context, List<PushPluginsType> pluginsType, List<String> tags, PushTagRegistrationI listener){
        for (PushContract provider: getPushProviders()) {
            if(pluginsType.contains(provider.getPluginType())){
                provider.addTagToProvider(context, tags, listener);
            }
        }
    }

    public static void removeTagToPlugins(Context context, PushPluginsType pluginType, List<String> tags, PushTagRegistrationI listener){
        List<PushPluginsType> types = new ArrayList<>();
        types.add(pluginType);
        removeTagToPlugins(context,types,tags,listener);
    }

    public static void removeTagToPlugins(Context context, List<PushPluginsType> pluginsType, List<String> tags, PushTagRegistrationI listener){
        for (PushContract provider: getPushProviders()) {
            if(pluginsType.contains(provider.getPluginType())){
                provider.removeTagToProvider(context, tags, listener);
            }
        }
    }

    /**
     * Enum values are compared by identity. Every provider of that type is asked, so the listener
     * may be handed to more than one provider.
     */
    public static void getPluginTagList(Context context, PushPluginsType pluginsType, PushTagLoadedI listener){
        for (PushContract provider: getPushProviders()) {
            if(pluginsType == provider.getPluginType()){
                provider.getTagList(context, listener);
            }
        }
    }

    private static void setPushNotificationsEnabledFlag(boolean isEnabled){
        LocalStorage.INSTANCE.set(PUSH_NOTIFICATIONS_ENABLED_KEY, isEnabled ? "true" : "false");
    }

    /**
     * A missing value counts as enabled. Any stored text other than exactly "true", such as
     * "TRUE", counts as disabled.
     */
    private static boolean getPushNotificationEnabledFlag(){
        String value = LocalStorage.INSTANCE.get(PUSH_NOTIFICATIONS_ENABLED_KEY);
        if (value != null) {
            return value.equals("true");
        }
        return true;
    }

    /**
     * Matches the type by its name. It returns the last matching provider, or null when none
     * match.
     */
    public static PushContract getProvider(String pluginType){
        PushContract result = null;
        for (PushContract provider: getPushProviders()) {
            // Compares with the enum constant's name(), so the text must match its case exactly.
            if(provider.getPluginType().name().equals(pluginType)){
                result = provider;
            }
        }
        return result;
    }

}
