/*
 * Looks up app properties by name in the properties that AppData loads at application start.
 */
package com.calletro.reactnative;

import android.content.Context;

import com.calletro.util.AppData;

class PropertiesProvider {
    /**
     * The app property of that name, or null.
     */
    public static String get(Context context, String propertyName) {
        return AppData.getProperty(propertyName);
    }
}
