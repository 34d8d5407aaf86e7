/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The view a React Native module renders into.
 */
public class ReactRootView extends FrameLayout {

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        appProperties = initialProperties;
        manager.attachRootView(this);
    }

    public void unmountReactApplication() {
        // Only forgets the manager; React Native also detaches the view from it and unmounts the
        // JavaScript app.
        reactInstanceManager = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
