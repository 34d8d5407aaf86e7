/*
 * Read-only set of options for loading a React Native view: the activity, bundle URL, module name,
 * extra props, a load-progress listener, a React instance event listener and whether to load a
 * local bundle. The nested builder takes the activity in its constructor and everything else
 * through chained setters. build() copies the builder's current values into a new object with no
 * setters, so changing the builder afterwards does not affect props already built.
 */
package com.calletro.plugin_manager.reactnative;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;

public class ReactNativePluginProps {
    private String bundleURL, moduleName, extraProps;
    private boolean shouldLoadLocalBundle;
    private ReactNativeBasePlugin.ReactViewLoaderListener listener;
    private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
    /**
     * The only value the builder requires up front. The others stay null, or false for
     * shouldLoadLocalBundle, when their setter is never called.
     */
    private final Activity activity;

    /**
     * Private, so an instance can only come from ReactNativePluginPropsBuilder.build().
     */
    private ReactNativePluginProps(ReactNativePluginPropsBuilder builder) {
        this.activity = builder.activity;
        this.bundleURL = builder.bundleURL;
        this.moduleName = builder.moduleName;
        this.listener = builder.listener;
        this.extraProps = builder.extraProps;
        this.reactInstanceEventListener = builder.reactInstanceEventListener;
        this.shouldLoadLocalBundle = builder.shouldLoadLocalBundle;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getBundleURL() {
        return bundleURL;
    }

    public String getExtraProps() {
        return extraProps;
    }

    public ReactNativeBasePlugin.ReactViewLoaderListener getListener() {
        return listener;
    }

    public String getModuleName() {
        return moduleName;
    }

    public ReactInstanceManager.ReactInstanceEventListener getReactInstanceEventListener() {
        return reactInstanceEventListener;
    }

    public boolean shouldLoadLocalBundle() {
        return shouldLoadLocalBundle;
    }

    public static class ReactNativePluginPropsBuilder {
        private final Activity activity;
        private String bundleURL, moduleName, extraProps;
        private boolean shouldLoadLocalBundle;
        private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;

        public ReactNativePluginPropsBuilder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Can be called repeatedly. Each call returns a new object holding the values set so far,
         * so one builder can produce variants by changing a setter between calls.
         */
        public ReactNativePluginProps build() {
            return new ReactNativePluginProps(this);
        }

        public ReactNativePluginPropsBuilder setBundleURL(String bundleURL) {
            this.bundleURL = bundleURL;
            return this;
        }

        public ReactNativePluginPropsBuilder setExtraProps(String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

        public ReactNativePluginPropsBuilder setListener(ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativePluginPropsBuilder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativePluginPropsBuilder setReactInstanceEventListener(ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
            this.reactInstanceEventListener = reactInstanceEventListener;
            return this;
        }

        public ReactNativePluginPropsBuilder setShouldLoadLocalBundle(boolean shouldLoadLocalBundle) {
            this.shouldLoadLocalBundle = shouldLoadLocalBundle;
            return this;
        }
    }

}
