/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
