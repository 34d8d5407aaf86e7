/*
 * Adapts a React instance manager and the root view it renders into to the plugin manager's view
 * controller interface, so callers can get, tear down or debug the view without using React Native
 * types.
 */
package com.calletro.reactnative;

import android.view.View;

import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

class ReactViewControllerImpl implements ReactNativeViewController {

    private final ReactInstanceManager reactInstanceManager;
    private final ReactRootView reactRootView;

    ReactViewControllerImpl(ReactInstanceManager reactInstanceManager, ReactRootView reactRootView) {
        this.reactInstanceManager = reactInstanceManager;
        this.reactRootView = reactRootView;
    }

    @Override
    public void destroyView() {
        // Unmounts the React application but keeps the root view object, which getView still
        // returns.
        reactRootView.unmountReactApplication();
    }

    @Override
    public View getView() {
        return reactRootView;
    }

    @Override
    public void showDevOptions() {
        reactInstanceManager.showDevOptionsDialog();
    }
}
