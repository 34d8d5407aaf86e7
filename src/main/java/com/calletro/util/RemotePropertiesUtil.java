/*
 * Copies AppData's properties into a fresh String map on each call, so callers may change the
 * result without touching the source.
 */
package com.calletro.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RemotePropertiesUtil {

    /**
     * The app's properties, as AppData holds them, for agents to match against their event
     * parameters. Empty before the properties are loaded.
     */
    public static Map<String, String> getParametersForMatching() {
        Map<String, String> parameters = new HashMap<>();
        Properties properties = AppData.getProperties();
        if (properties != null) {
            // stringPropertyNames includes inherited defaults and skips entries whose key or value
            // is not a String.
            for (String name : properties.stringPropertyNames()) {
                parameters.put(name, properties.getProperty(name));
            }
        }
        return parameters;
    }
}
