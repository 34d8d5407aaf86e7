/*
 * Holds one plugin's parsed configuration and creates its implementation by reflection from
 * className. The nested Type enum names plugin kinds and maps their string values back to
 * constants.
 */
package com.calletro.plugin_manager;

import com.calletro.util.APLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Plugin {
  private final String TAG = Plugin.class.getSimpleName();

  public Map<String, String> configuration = new HashMap<>();


  public String className;
  public String identifier;
  public String name;
  public boolean isRNPlugin;
  public boolean screen;
  public String reactBundleUrl;
  public String isRequireStartupExecution;
  public List<String> reactPackages;
  public Type type;

  /**
   * Uses the class's public no-argument constructor. A null className gives null, and any load or
   * construction failure also gives null after logging the plugin's details.
   */
  public Object createNewInstance() {
    Object instance = null;
    if (className == null)
      return null;

    try {
      instance = Class.forName(className).newInstance();
    } catch (Exception e) {
      APLogger.error(TAG, "Failed to create a new plugin instance  of type " + type
          + ", name: " + name + ", id: " + identifier + ", class name: " + className, e);
    }

    return instance;
  }

  public enum Type {
    UNDEFINED("UNDEFINED"),
    ERROR_MONITORING("error_monitoring"),
    ROOT_ACTIVITY_MANAGER("ROOT_ACTIVITY_MANAGER"),
    NAV_BAR("nav_bar"),
    PLAYER("PLAYER"),
    ANALYTICS("ANALYTICS"),
    NAVIGATION("NAVIGATION"),
    PUSH("PUSH"),
    BROADCASTER_SELECTOR("BROADCASTER_SELECTOR"),
    LOGIN("LOGIN"),
    GENERAL("GENERAL"),
    UI_COMPONENT("UI_COMPONENT"),
    AUTH("AUTH_PROVIDER"),
    ADVERTISEMENT("ADVERTISEMENT"),
    DATA_SOURCE_PROVIDER("DATA_SOURCE_PROVIDER"),
    ARTICLE("ARTICLE"),
    AUDIO("AUDIO"),
    PHOTO_GALLERY("PHOTO_GALLERY"),
    CELL_STYLE_FAMILY("CELL_STYLE_FAMILY");

    private String value;

    /**
     * Keyed by each constant's upper-cased value. It is filled in the static block because the
     * enum constructors run before static fields are initialised and cannot use it.
     */
    private static Map<String, Type> map = new HashMap<>();

    Type(String value) {
      this.value = value;
    }

    /**
     * Case-insensitive lookup by value, not by constant name: fromStr("auth_provider") returns
     * AUTH, while fromStr("auth") returns null. str must be non-null.
     */
    public static Type fromStr(String str) {
      return map.get(str.toUpperCase());
    }

    @Override
    public String toString() {
      return value;
    }

    static {
      for (Type pageType : Type.values()) {
        map.put(pageType.value.toUpperCase(), pageType);
      }
    }
  }

}
