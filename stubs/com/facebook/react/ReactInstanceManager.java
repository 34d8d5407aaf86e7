/*
 * Stand-in for React Native (stubs/): React Native needs its JavaScript engine, which does not run
 * on a JVM. This stand-in creates the native modules from the packages as React Native does, and
 * lets the host call them as JavaScript would. No JavaScript runs.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final boolean useDeveloperSupport;
    private final String jsBundleSource;
    private final List<ReactInstanceEventListener> listeners = new ArrayList<>();
    private LifecycleState lifecycleState;
    private ReactApplicationContext currentReactContext;
    private Activity currentActivity;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        packages = new ArrayList<>(builder.packages);
        useDeveloperSupport = builder.useDeveloperSupport;
        jsBundleSource = builder.jsBundleFile != null ? builder.jsBundleFile : "assets://" + builder.bundleAssetName;
        lifecycleState = builder.initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        listeners.add(listener);
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /**
     * Where the JavaScript would be read from: the bundle file, or the asset in developer mode.
     */
    public String getJSBundleSource() {
        return jsBundleSource;
    }

    /**
     * Creates the React context on the first root view: every package's native modules are made
     * and registered by name, then the listeners hear of the context.
     */
    void attachRootView(ReactRootView rootView) {
        if (currentReactContext != null) {
            return;
        }
        // Builds the context synchronously on the caller's thread and loads no bundle, unlike
        // React Native, which creates it on a background thread.
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
        }
        if (currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        currentReactContext = context;
        for (ReactInstanceEventListener listener : new ArrayList<>(listeners)) {
            listener.onReactContextInitialized(context);
        }
    }

    /**
     * The back button handler is ignored here; React Native keeps it for back presses the
     * JavaScript does not handle.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler backBtnHandler) {
        lifecycleState = LifecycleState.RESUMED;
        currentActivity = activity;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        // Only changes the state; React Native also pauses the React context, which this stub
        // never tells.
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_CREATE;
        currentActivity = null;
        if (currentReactContext != null) {
            currentReactContext.onHostDestroy();
        }
    }

    /**
     * In developer mode, shows the developer menu over the current activity; otherwise nothing,
     * as React Native does.
     */
    public void showDevOptionsDialog() {
        if (useDeveloperSupport && currentActivity != null) {
            // Picking Reload does nothing here, as the item has no listener; React Native reloads
            // the JavaScript.
            new AlertDialog.Builder(currentActivity)
                    .setTitle("React Native")
                    .setItems(new CharSequence[]{"Reload"}, null)
                    .show();
        }
    }
}
