/*
 * Turns the plugin configuration JSON, an array of plugin entries, into Plugin objects.
 * parsePlugins reads the array with Gson and maps each element onto the private JsonPlugin model.
 * getConvertedPlugin then converts that model, mapping the type string through
 * parseJsonPluginType. Errors are isolated per element, so one bad entry is skipped while the rest
 * are kept.
 */
package com.calletro.plugin_manager;

import com.calletro.util.APLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Parser
{

  /**
   * Exact, case-sensitive values of the JSON type field that parseJsonPluginType recognises.
   */
  private interface JsonPluginTypes {
    String PLAYER_TYPE = "player";
    String MENU_TYPE = "menu";
    String PUSH = "push_provider";
    String UI_COMPONENT = "ui_component";
    String NAV_BAR = "nav_bar";
    String ANALYTICS = "analytics";
    String NAVIGATION = "navigation";
    String BROADCASTER_SELECTOR = "broadcaster_selector";
    String LOGIN = "login";
    String GENERAL = "general";
    String AUTH = "auth_provider";
    String ADVERTISEMENT = "advertisement";
    String DATA_SOURCE_PROVIDER = "data_source_provider";
    String ARTICLE = "article";
    String AUDIO = "audio";
    String PHOTO_GALLERY = "photo_gallery";
    String ERROR_MONITORING = "error_monitoring";
  }

  private static final String LOG_TAG = "PluginManagerParser";

  public List<Plugin> parsePlugins(String json)
  {
    List<Plugin> plugins = new ArrayList<>();
    try {
      Gson gson = new Gson();
      // Elements are first kept as raw JsonElement values so that each entry can be converted, and
      // fail, on its own.
      Type listType = new TypeToken<ArrayList<JsonElement>>(){}.getType();
      List<JsonElement> jsonObjs = gson.fromJson(json, listType);

      for (JsonElement element : jsonObjs) {
        try {
          JsonPlugin jsonPlugin = gson.fromJson(element, JsonPlugin.class);
          plugins.add(getConvertedPlugin(jsonPlugin));
        } catch (Exception e) {
          APLogger.error(
              LOG_TAG,"Error parsing plugin from plugins json, will continue to next element"
          );
        }
      }
    } catch (Exception e) {
      // Input that cannot be read and iterated as a JSON array ends here, and the method returns
      // an empty list.
      APLogger.error(LOG_TAG, "Error parsing plugins list json, abort with empty list");
    }

    return plugins;
  }

  /**
   * Converts a plugin parsed from the plugins json into a {@link Plugin}.
   * @param plugin - parsed plugin json data
   * @return converted plugin data
   */
  private Plugin getConvertedPlugin(JsonPlugin plugin) throws Exception {
    Plugin convertedPlugin = new Plugin();
    convertedPlugin.className            = plugin.plugin.api.class_name;
    convertedPlugin.isRequireStartupExecution = plugin.plugin.api.require_startup_execution;
    convertedPlugin.type                 = parseJsonPluginType(plugin.plugin.type);

    // A UI component without a class name falls back to the React Native adapter class, so
    // createNewInstance still has a class to load.
    if(convertedPlugin.className == null && convertedPlugin.type == Plugin.Type.UI_COMPONENT){
      convertedPlugin.className = "com.calletro.reactnative.plugins.APReactNativeAdapter";
    }

    convertedPlugin.identifier           = plugin.plugin.identifier;
    convertedPlugin.configuration        = plugin.configuration_json;
    convertedPlugin.name                 = plugin.plugin.name;
    convertedPlugin.isRNPlugin           = plugin.plugin.isRNPlugin;
    convertedPlugin.screen               = plugin.plugin.screen;

    // Gson reads react_bundle_url into a String for a JSON string or into a LinkedTreeMap for a
    // JSON object. For an object the "android" entry is used, and any other form leaves the URL
    // null.
    if (plugin.plugin.reactBundleUrl != null) {
      if (plugin.plugin.reactBundleUrl instanceof String) {
        convertedPlugin.reactBundleUrl = (String) plugin.plugin.reactBundleUrl;
      } else if (plugin.plugin.reactBundleUrl instanceof LinkedTreeMap) {
        convertedPlugin.reactBundleUrl =
            (String) ((LinkedTreeMap) plugin.plugin.reactBundleUrl).get("android");
      }
    }

    // A missing react_packages array becomes an empty list, so reactPackages is never null after
    // conversion. Arrays.asList gives a fixed-size list backed by the array.
    String[] reactPackages = plugin.plugin.api.reactPackages;
    convertedPlugin.reactPackages = reactPackages != null
        ? Arrays.asList(reactPackages)
        : new ArrayList<String>();

    return convertedPlugin;
  }

  /**
   * Maps the JSON type string to Plugin.Type, with "menu" becoming ROOT_ACTIVITY_MANAGER. A null
   * type makes the switch throw, and an unmatched one throws "Bad plugin type"; either way
   * parsePlugins drops the entry.
   */
  private Plugin.Type parseJsonPluginType(String type) throws Exception {
    switch (type) {
      case JsonPluginTypes.PLAYER_TYPE:
        return Plugin.Type.PLAYER;
      case JsonPluginTypes.NAV_BAR:
        return Plugin.Type.NAV_BAR;
      case JsonPluginTypes.MENU_TYPE:
        return Plugin.Type.ROOT_ACTIVITY_MANAGER;
      case JsonPluginTypes.PUSH:
        return Plugin.Type.PUSH;
      case JsonPluginTypes.UI_COMPONENT:
        return Plugin.Type.UI_COMPONENT;
      case JsonPluginTypes.ANALYTICS:
        return Plugin.Type.ANALYTICS;
      case JsonPluginTypes.NAVIGATION:
        return Plugin.Type.NAVIGATION;
      case JsonPluginTypes.BROADCASTER_SELECTOR:
        return Plugin.Type.BROADCASTER_SELECTOR;
      case JsonPluginTypes.LOGIN:
        return Plugin.Type.LOGIN;
      case JsonPluginTypes.GENERAL:
        return Plugin.Type.GENERAL;
      case JsonPluginTypes.AUTH:
        return Plugin.Type.AUTH;
      case JsonPluginTypes.ADVERTISEMENT:
        return Plugin.Type.ADVERTISEMENT;
      case JsonPluginTypes.DATA_SOURCE_PROVIDER:
        return Plugin.Type.DATA_SOURCE_PROVIDER;
      case JsonPluginTypes.ARTICLE:
        return Plugin.Type.ARTICLE;
      case JsonPluginTypes.AUDIO:
        return Plugin.Type.AUDIO;
      case JsonPluginTypes.PHOTO_GALLERY:
        return Plugin.Type.PHOTO_GALLERY;
      case JsonPluginTypes.ERROR_MONITORING:
        return Plugin.Type.ERROR_MONITORING;
    }

    throw new Exception("Bad plugin type");
  }

  /**
   * Gson model of one array entry; field names match the JSON keys unless a SerializedName gives
   * the key.
   */
  private class JsonPlugin
  {
    public JsonInnerPlugin plugin;
    public List<String> ui_frameworks;
    public Map<String, String> configuration_json;

    public class JsonInnerPlugin
    {
      public JsonApi api;
      public String type;
      public String identifier;
      public String name;
      @SerializedName("react_native")
      public boolean isRNPlugin;
      @SerializedName("screen")
      public boolean screen;
      @SerializedName("react_bundle_url")
      public Object reactBundleUrl;

      public class JsonApi
      {
        public String class_name;
        /**
         * Kept as a string and copied unchanged into Plugin.isRequireStartupExecution.
         */
        public String require_startup_execution;
        @SerializedName("react_packages")
        public String[] reactPackages;
      }
    }
  }
}
