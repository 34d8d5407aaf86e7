/*
 * A lazily created singleton giving typed get and set calls on the app's default
 * SharedPreferences. The preferences are looked up from AppContext on every call, so
 * AppContext.set must have run first.
 */
package com.calletro.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences.
 */
public class PreferenceUtil {

    private static PreferenceUtil instance;

    /**
     * synchronized so two threads calling for the first time at once still share one instance.
     */
    public static synchronized PreferenceUtil getInstance() {
        if (instance == null) {
            instance = new PreferenceUtil();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }

    public String getStringPref(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }

    public void setStringPref(String key, String value) {
        // apply updates the in-memory copy at once, so a get right after sees the value; the disk
        // write happens in the background.
        preferences().edit().putString(key, value).apply();
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        // A key stored under another type throws ClassCastException instead of returning the
        // default.
        return preferences().getBoolean(key, defaultValue);
    }

    public void setBooleanPref(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public int getIntPref(String key, int defaultValue) {
        return preferences().getInt(key, defaultValue);
    }

    public void setIntPref(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }
}
