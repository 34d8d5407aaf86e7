/*
 * Parses the app's plugin configuration and keeps two maps keyed by plugin type: every parsed
 * plugin, and the plugins for which an instance could be made. setRemotePluginConfiguration builds
 * both maps fresh and swaps them in together, so synchronized readers see either the old
 * configuration or the new one. Access goes through the lazily created singleton, and
 * getInitiatedPlugins hands out copies.
 */
package com.calletro.plugin_manager;

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plugins of the app's plugin configuration, by type, and one instance of each.
 */
public class PluginManager {

    private static PluginManager instance;

    /**
     * Every parsed plugin, by type, whether or not an instance could be made.
     */
    public Map<Plugin.Type, List<Plugin>> pluginsMap = new HashMap<>();

    private Map<Plugin.Type, List<InitiatedPlugin>> initiatedPlugins = new HashMap<>();

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * Replaces the plugins with those of the configuration JSON. Elements Parser can't read are
     * skipped, and so are plugins whose class can't be created.
     */
    public synchronized void setRemotePluginConfiguration(String pluginsJson) {
        // Both maps are built locally and assigned only at the end, so a Parser failure partway
        // through leaves the previous configuration in place.
        Map<Plugin.Type, List<Plugin>> plugins = new HashMap<>();
        Map<Plugin.Type, List<InitiatedPlugin>> initiated = new HashMap<>();
        for (Plugin plugin : new Parser().parsePlugins(pluginsJson)) {
            plugins.computeIfAbsent(plugin.type, type -> new ArrayList<>()).add(plugin);
            // Every configuration makes new instances, so instances from an earlier configuration
            // are never reused.
            Object pluginInstance = plugin.createNewInstance();
            if (pluginInstance != null) {
                // React Native plugins get their Plugin record attached before the instance is
                // stored where lookups can reach it.
                if (pluginInstance instanceof ReactNativeBasePlugin) {
                    ((ReactNativeBasePlugin) pluginInstance).setPlugin(plugin);
                }
                initiated.computeIfAbsent(plugin.type, type -> new ArrayList<>())
                        .add(new InitiatedPlugin(plugin, pluginInstance));
            }
        }
        pluginsMap = plugins;
        initiatedPlugins = initiated;
    }

    public synchronized List<InitiatedPlugin> getInitiatedPlugins(Plugin.Type type) {
        List<InitiatedPlugin> plugins = initiatedPlugins.get(type);
        // Returns a copy, so callers cannot change the stored list; an unknown type gives an empty
        // immutable list, never null.
        return plugins != null ? new ArrayList<>(plugins) : Collections.<InitiatedPlugin>emptyList();
    }

    /**
     * The initiated plugin with that identifier, or null.
     */
    public synchronized InitiatedPlugin getInitiatedPlugin(String identifier) {
        // Searches every type. Identifiers are not checked for uniqueness, so with duplicates the
        // first one met in HashMap iteration order wins. A null identifier never matches.
        for (List<InitiatedPlugin> plugins : initiatedPlugins.values()) {
            for (InitiatedPlugin plugin : plugins) {
                if (plugin.plugin.identifier != null && plugin.plugin.identifier.equals(identifier)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    /**
     * A plugin with the instance made from its class name.
     */
    public static class InitiatedPlugin {
        public final Plugin plugin;
        public final Object instance;
        public final Map<String, String> configuration;

        InitiatedPlugin(Plugin plugin, Object instance) {
            this.plugin = plugin;
            this.instance = instance;
            // The same map object as plugin.configuration, so both fields show the same data.
            this.configuration = plugin.configuration;
        }
    }
}
