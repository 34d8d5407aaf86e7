/*
 * React Native module that answers JavaScript lookups of app data by type. JavaScript learns the
 * accepted type texts from the AVAILABLE_TYPES constant, then calls get with one of them and an
 * id. Type.fromText picks the enum constant, and its resolve either delegates to the properties,
 * styles or colors provider or reads the URL scheme prefix or package name. The text result goes
 * back through the callback.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.Context;

import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppDataProvider extends ReactContextBaseJavaModule {
    /**
     * Key under which getConstants exposes the type texts to JavaScript.
     */
    private static final String AVAILABLE_TYPES = "AVAILABLE_TYPES";

    public AppDataProvider(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AppDataProvider";
    }

    @ReactMethod
    public void get(String requestedType, String id, Callback callback) {
        Activity currentActivity = getCurrentActivity();
        // Matches the text published in AVAILABLE_TYPES, such as "colors". An unknown or null text
        // throws IllegalArgumentException, and the callback is never invoked.
        Type type = Type.fromText(requestedType);
        // Without a current activity, as while the app is in the background, the application answers.
        String result = type.resolve(currentActivity != null ? currentActivity : getReactApplicationContext(), id);
        callback.invoke(result);
    }

    @Override
    public Map<String, Object> getConstants() {
        // Texts follow declaration order, giving ["properties", "styles", "colors", "urlScheme",
        // "BundleIdentifier"]. The last is capitalised unlike the others, and because fromText
        // compares exactly, JavaScript must send it that way.
        Type[] types = Type.values();
        List<String> typeList = new ArrayList<>(types.length);

        for (Type type : types) {
            typeList.add(type.toString());
        }
        String[] array = typeList.toArray(new String[0]);

        Map<String, Object> constants = new HashMap<>();
        constants.put(AVAILABLE_TYPES, array);
        return constants;
    }

    public enum Type {
        PROPERTIES("properties") {
            @Override
            public String resolve(Context context, String id) {
                return PropertiesProvider.get(context, id);
            }
        },
        STYLES("styles") {
            @Override
            public String resolve(Context context, String id) {
                return StylesProvider.get(context, id);
            }
        },
        COLORS("colors") {
            @Override
            public String resolve(Context context, String id) {
                return ColorResolver.get(context, id);
            }
        },
        /**
         * URL_SCHEME and BUNDLE_IDENTIFIER give the values InitialProperties publishes under the
         * same names.
         */
        URL_SCHEME("urlScheme") {
            @Override
            public String resolve(Context context, String id) {
                // Ignores both context and id, so the same property is returned for any id.
                return AppData.getProperty("url_scheme_prefix");
            }
        },
        BUNDLE_IDENTIFIER("BundleIdentifier") {
            @Override
            public String resolve(Context context, String id) {
                return OSUtil.getPackageName();
            }
        };

        private final String text;

        Type(final String text) {
            this.text = text;
        }

        /**
         * Each constant overrides this. The context is the current activity when there is one,
         * otherwise the React application context.
         */
        public abstract String resolve(Context context, String id);

        /**
         * Linear scan over the five constants using case-sensitive equals, so "Colors" does not
         * match "colors".
         */
        public static Type fromText(String text) {
            for (Type type : values()) {
                if (type.text.equals(text)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown data type: " + text);
        }

        /**
         * Returns the text rather than name(); fromText reads the same spelling.
         */
        @Override
        public String toString() {
            return text;
        }
    }

}
