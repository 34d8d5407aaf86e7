/*
 * Base for a React Native plugin. It holds the Plugin record it was created for and declares the
 * loading, developer-options and teardown operations that subclasses provide. It also builds the
 * remote bundle URL from a template. ReactViewLoaderListener reports a load's start, cancellation,
 * error or finished ReactNativeViewController.
 */
package com.calletro.plugin_manager.reactnative;

import com.calletro.plugin_manager.Plugin;
import com.calletro.util.StringUtil;
import com.calletro.zapp.model.APAppMetaData;

public abstract class ReactNativeBasePlugin {

    public static final String DEFAULT_CALLETRO_MODULE_NAME = "RNRoot";
    private static final String DEFAULT_CALLETRO_BUNDLE_URL = "https://{{host}}/zapp/react-native-bundles/{{bundle_name}}/android/index.android.bundle";

    /**
     * Fills {{bundle_name}} first and then {{host}}, using APAppMetaData.getBaseHost() for the
     * host. When StringUtil.isNotEmpty rejects the name, null is returned and the template is not
     * touched.
     */
    public static String getBundleURL(String bundleName) {
        return StringUtil.isNotEmpty(bundleName) ? DEFAULT_CALLETRO_BUNDLE_URL
                .replace("{{bundle_name}}", bundleName)
                .replace("{{host}}", APAppMetaData.getBaseHost()) : null;
    }

    protected Plugin plugin;

    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public abstract void loadReactNativeView(ReactNativePluginProps reactPluginProps);

    public abstract void showDevOptions();

    public abstract void destroyReactView();

    public interface ReactViewLoaderListener {
        void onLoadStart();

        void onLoadCanceled();

        void onError(Exception error);

        void onLoadFinished(ReactNativeViewController controller);
    }
}
