/*
 * Holds one process-wide Context that static helpers such as OSUtil and PreferenceUtil read
 * through get(); get returns null until set has been called.
 */
package com.calletro.util;

import android.content.Context;

/**
 * Holds the application context for the SDK's static helpers. CustomApplication sets it first
 * thing in onCreate.
 */
public class AppContext {

    private static Context context;

    public static Context get() {
        return context;
    }

    /**
     * Keeps the application context of whatever context is given, so an Activity is never held.
     */
    public static void set(Context newContext) {
        Context applicationContext = newContext != null ? newContext.getApplicationContext() : null;
        // Falls back to the given context when it has no application context; a null argument
        // clears the stored one.
        context = applicationContext != null ? applicationContext : newContext;
    }
}
