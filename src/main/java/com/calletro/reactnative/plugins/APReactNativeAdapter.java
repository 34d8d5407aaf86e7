/*
 * Plugin that loads a React Native view for its configured plugin and holds the loader and the
 * resulting controller. loadReactNativeView cancels any running load, builds the ReactPackage list
 * from the plugin's class names, then starts a ReactNativeViewLoader. Its listener is wrapped so
 * the finished controller is captured before the caller hears of it. showDevOptions goes through
 * that captured controller.
 */
package com.calletro.reactnative.plugins;

import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.ReactNativeViewLoader;
import com.calletro.reactnative.utils.PackagesExtractor;
import com.facebook.react.ReactPackage;

import java.util.List;

public class APReactNativeAdapter extends ReactNativeBasePlugin {

    protected final String TAG = this.getClass().getSimpleName();

    private ReactNativeViewLoader viewLoader;

    private ReactNativeViewController viewController;

    @Override
    public void destroyReactView() {
        // Cancelling and dropping the loader lets a new load start cleanly; the stored view
        // controller is left as it is.
        if (viewLoader != null) {
            viewLoader.cancel();
            viewLoader = null;
        }
    }

    protected List<ReactPackage> getPackagesFromPluginConfiguration() {
        Plugin plugin = getPlugin();
        PackagesExtractor packageExtractor = new PackagesExtractor();
        return packageExtractor.getReactPackagesForNames(plugin.reactPackages);
    }

    @Override
    public void loadReactNativeView(ReactNativePluginProps props) {
        // Keeps at most one loader active for this adapter.
        destroyReactView();
        List<ReactPackage> packages = getPackagesFromPluginConfiguration();
        LoaderListenerDelegate loaderListenerDelegate = new LoaderListenerDelegate(props.getListener());
        // Developer support follows shouldLoadLocalBundle, so it is on only when a local bundle is
        // requested.
        viewLoader = new ReactNativeViewLoader.ReactNativeViewLoaderBuilder(props.getActivity())
                .setBundleName(props.getBundleURL())
                .setListener(loaderListenerDelegate)
                .setModuleName(props.getModuleName())
                .setPackages(packages)
                .setExtraProps(props.getExtraProps())
                .setReactInstanceEventListener(props.getReactInstanceEventListener())
                .setUseDeveloperSupport(props.shouldLoadLocalBundle())
                .build();
        viewLoader.load();
    }

    /**
     * Inner class so onLoadFinished can set the adapter's viewController; every callback tolerates
     * a null caller listener.
     */
    private class LoaderListenerDelegate implements ReactViewLoaderListener {
        private ReactViewLoaderListener delegate;

        public LoaderListenerDelegate(ReactViewLoaderListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onError(Exception exception) {
            if (delegate != null) {
                delegate.onError(exception);
            }
        }

        @Override
        public void onLoadCanceled() {
            if (delegate != null) {
                delegate.onLoadCanceled();
            }
        }

        @Override
        public void onLoadFinished(ReactNativeViewController controller) {
            // Stored before the delegate is notified, so a delegate calling showDevOptions from
            // onLoadFinished already finds it.
            viewController = controller;
            if (delegate != null) {
                delegate.onLoadFinished(controller);
            }
        }

        @Override
        public void onLoadStart() {
            if (delegate != null) {
                delegate.onLoadStart();
            }
        }
    }

    @Override
    public void showDevOptions() {
        // Does nothing until a load has finished.
        if (viewController != null) {
            viewController.showDevOptions();
        }
    }
}
