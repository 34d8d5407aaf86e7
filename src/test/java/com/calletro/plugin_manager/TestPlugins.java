/*
 * Supplies the JSON builders the tests use for plugin configurations, and the plugin classes those
 * configurations name. The push provider takes its type from its params, records each call and
 * answers tag listeners at once. The player receiver records the player's lifecycle and answers
 * finish with false. The React Native package adds one native module, and BrokenPushProvider
 * throws while its params are applied.
 */
package com.calletro.plugin_manager;

import android.content.Context;

import com.calletro.player_protocol.api.PlayerEventCompletionListener;
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerReceiverPlugin;
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerSenderPlugin;
import com.calletro.plugin_manager.push_plugin.PushContract;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Plugins an app would ship, named by class in the tests' plugin configurations.
 */
public final class TestPlugins {

    private TestPlugins() {
    }

    /**
     * Builds one element of a plugin configuration, in the format Parser reads.
     */
    public static String plugin(String type, String identifier, String className, String configurationJson) {
        // A null class name gives an empty api object, which is how a plugin without its own class
        // is written.
        String api = className != null ? "{\"class_name\":\"" + className + "\"}" : "{}";
        // The identifier also serves as the name, and configurationJson is inserted raw, so it
        // must already be valid JSON. Example: type general, identifier x, no class and {} give
        // {"plugin":{"api":{},"type":"general","identifier":"x","name":"x"},"configuration_json":{}}.
        return "{\"plugin\":{\"api\":" + api + ",\"type\":\"" + type + "\",\"identifier\":\"" + identifier
                + "\",\"name\":\"" + identifier + "\"},\"configuration_json\":" + configurationJson + "}";
    }

    /**
     * Joins the elements into a JSON array without checking them, so a bare value such as 42
     * passes through as it is.
     */
    public static String configuration(String... plugins) {
        return "[" + String.join(",", plugins) + "]";
    }

    /**
     * Its type comes from the "type" setting of its configuration.
     */
    public static class RecordingPushProvider implements PushContract {
        public final List<String> calls = new ArrayList<>();
        private PushPluginsType type;

        /**
         * valueOf throws on a missing or unknown type, so every configuration naming this class
         * needs a valid type setting.
         */
        @Override public void setPluginParams(Map<String, String> params) { type = PushPluginsType.valueOf(params.get("type")); }
        @Override public PushPluginsType getPluginType() { return type; }
        @Override public void initPushProvider(Context context) { calls.add("init"); }
        @Override public void registerPushProvider(Context context, String registrationId) { calls.add("register " + registrationId); }
        @Override public void setPushEnabled(Context context, boolean isEnabled) { calls.add("enabled " + isEnabled); }

        @Override
        public void addTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
            calls.add("add " + tags);
            // Tag listeners are answered at once, on the calling thread, with success and the same
            // tags.
            listener.onTagsRegistrationComplete(true, tags);
        }

        @Override
        public void removeTagToProvider(Context context, List<String> tags, PushTagRegistrationI listener) {
            calls.add("remove " + tags);
            listener.onTagsRegistrationComplete(true, tags);
        }

        @Override
        public void getTagList(Context context, PushTagLoadedI listener) {
            // Always loads the single tag news, and adds nothing to calls.
            listener.onTagsLoaded(true, Collections.singletonList("news"));
        }
    }

    public static class BrokenPushProvider extends RecordingPushProvider {
        /**
         * Throws before any type is set, so the provider fails while its params are applied.
         */
        @Override public void setPluginParams(Map<String, String> params) { throw new IllegalStateException("broken"); }
    }

    public static class RecordingPlayerReceiver implements PlayerReceiverPlugin {
        public final List<String> calls = new ArrayList<>();

        @Override public void playerDidCreate(PlayerSenderPlugin player) { calls.add("create"); }
        @Override public void playerDidDismiss(PlayerSenderPlugin player) { calls.add("dismiss"); }

        @Override
        public void playerDidFinishPlayItem(PlayerSenderPlugin player, PlayerEventCompletionListener completion) {
            calls.add("finish");
            // Answers false, so tests can tell the receiver's answer from the true given when no
            // receiver exists.
            completion.onFinish(false);
        }

        @Override
        public void playerProgressUpdate(PlayerSenderPlugin player, long currentTime, long duration) {
            calls.add("progress " + currentTime + "/" + duration);
        }
    }

    public static class Player implements PlayerSenderPlugin {
        /**
         * Reports the PLAYER dependency type.
         */
        @Override public String getDependencyType() { return "PLAYER"; }
    }

    public static class PluginModule extends ReactContextBaseJavaModule {
        public PluginModule(ReactApplicationContext context) { super(context); }
        /**
         * The name under which getNativeModule and JavaScript find this module.
         */
        @Override public String getName() { return "PluginModule"; }
    }

    public static class PluginPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            // Builds a new module for each context, and the package adds no view managers.
            return Collections.singletonList(new PluginModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
