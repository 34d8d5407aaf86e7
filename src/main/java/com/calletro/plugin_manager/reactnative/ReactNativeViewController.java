/*
 * A handle on a loaded React Native view: fetch the view to attach it, destroy it, or open the
 * developer options.
 */
package com.calletro.plugin_manager.reactnative;

import android.view.View;

/**
 * A loaded React Native view and what can be done with it.
 */
public interface ReactNativeViewController {
    void destroyView();

    View getView();

    void showDevOptions();
}
