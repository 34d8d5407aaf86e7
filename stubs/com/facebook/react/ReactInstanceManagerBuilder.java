/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {
    Application application;
    LifecycleState initialLifecycleState = LifecycleState.BEFORE_CREATE;
    final List<ReactPackage> packages = new ArrayList<>();
    boolean useDeveloperSupport;
    String bundleAssetName;
    String jsMainModulePath;
    String jsBundleFile;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState state) {
        this.initialLifecycleState = state;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.bundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        // Stored but never read in this stub; React Native uses it to find the bundle on the
        // development server.
        this.jsMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        this.jsBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManager build() {
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        // A bundle is required even with developer support on; React Native accepts developer
        // support alone.
        if (jsBundleFile == null && bundleAssetName == null) {
            throw new IllegalStateException("JS Bundle File or Asset URL has to be provided");
        }
        return new ReactInstanceManager(this);
    }
}
