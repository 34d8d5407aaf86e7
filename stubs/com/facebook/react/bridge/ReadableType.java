/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array;

    static ReadableType of(Object value) {
        if (value == null) {
            return Null;
        } else if (value instanceof java.lang.Boolean) {
            return Boolean;
        } else if (value instanceof java.lang.Number) {
            return Number;
        } else if (value instanceof ReadableMap) {
            return Map;
        } else if (value instanceof ReadableArray) {
            return Array;
        }
        // Anything else counts as String here, whatever its class.
        return String;
    }
}
