/*
 * Static helpers that pass a tag and message straight to android.util.Log at debug, info or error
 * level, the last optionally with a throwable.
 */
package com.calletro.util;

import android.util.Log;

/**
 * The SDK's logger, writing to logcat.
 */
public class APLogger {

    public static void debug(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
