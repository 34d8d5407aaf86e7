/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/**
 * An array as it crosses the bridge: numbers travel as doubles, as in JavaScript.
 */
public class WritableNativeArray implements WritableArray {

    private final List<Object> values = new ArrayList<>();

    @Override public int size() { return values.size(); }
    @Override public ReadableType getType(int index) { return ReadableType.of(values.get(index)); }
    @Override public boolean getBoolean(int index) { return (Boolean) values.get(index); }
    @Override public double getDouble(int index) { return ((Number) values.get(index)).doubleValue(); }
    @Override public String getString(int index) { return (String) values.get(index); }
    @Override public ReadableMap getMap(int index) { return (ReadableMap) values.get(index); }
    @Override public ReadableArray getArray(int index) { return (ReadableArray) values.get(index); }

    @Override public void pushNull() { values.add(null); }
    @Override public void pushBoolean(boolean value) { values.add(value); }
    @Override public void pushDouble(double value) { values.add(value); }
    /**
     * Stored as a double, so pushInt(3) reads back through getDouble as 3.0 and appears as 3.0 in
     * toArrayList.
     */
    @Override public void pushInt(int value) { values.add((double) value); }
    @Override public void pushString(String value) { values.add(value); }
    @Override public void pushArray(ReadableArray array) { values.add(array); }
    @Override public void pushMap(ReadableMap map) { values.add(map); }

    /**
     * Nested maps and arrays become HashMaps and ArrayLists.
     */
    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(WritableNativeMap.toJava(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
