/*
 * React Native module that lets JavaScript restrict the current activity's screen orientation.
 * setAllowedOrientations maps "all", "portrait" or "landscape" to the matching ActivityInfo
 * constant. It then applies that constant to the activity the React context reports as current.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.ref.WeakReference;

public class APReactNativeOrientationBridge extends ReactContextBaseJavaModule {

    /**
     * Held weakly so this module does not itself keep the React context alive.
     */
    private WeakReference<ReactContext> reactContextWeakReference;

    public APReactNativeOrientationBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContextWeakReference = new WeakReference<>(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name.
        return "APReactNativeOrientationBridge";
    }

    @ReactMethod
    public void setAllowedOrientations(String orientation) {
        Activity currentActivity = reactContextWeakReference.get().getCurrentActivity();
        // Without a current activity, as while the app is in the background, there is nothing to set.
        if (currentActivity == null) {
            return;
        }
        int requestedOrientation;
        // Switching on a null String throws NullPointerException, so null is turned into "" and
        // falls to the default branch.
        switch (orientation != null ? orientation : "") {
            case "all":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                break;
            case "portrait":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "landscape":
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            default:
                // Unknown or differently cased values, such as "Portrait", keep the orientation
                // the activity already requests, so the call changes nothing.
                requestedOrientation = currentActivity.getRequestedOrientation();
                break;
        }

        // Requires the React context to still be reachable.
        currentActivity.setRequestedOrientation(requestedOrientation);
    }

}
