/*
 * A React Native package that gives the bridge four native modules, each made with the given
 * application context, and no view managers.
 */
package com.calletro.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the SDK's bridges: analytics, LocalStorage, SessionStorage and ZappPlugin.
 */
public class APReactNativeBridgePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module of each kind is made on every call. Arrays.asList gives a fixed-size list,
        // so the list cannot be added to or removed from.
        return Arrays.<NativeModule>asList(
                new AnalyticsBridge(reactContext),
                new ReactNativeLocalStorageBridge(reactContext),
                new ReactNativeSessionStorageBridge(reactContext),
                new ReactNativePluginBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Empty: this package adds modules only, no native UI components.
        return Collections.emptyList();
    }
}
