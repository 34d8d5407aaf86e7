/*
 * Filters application-wide activity lifecycle events down to one activity and relays them to a
 * wrapped callbacks object. The Application reports events for every activity, so each override
 * passes an event on only when the reporting activity is the very instance given at construction.
 * The activity is held weakly, so registering the forwarder does not keep it alive.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Forwards activity lifecycle callbacks only for given activity
 */

public class ActivityCallbacksForwarder implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so the activity can still be collected; after that get() returns null, which no
     * reported activity equals, and forwarding stops.
     */
    private WeakReference<Activity> activityRef;
    private Application.ActivityLifecycleCallbacks callbacks;

    public ActivityCallbacksForwarder(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activityRef = new WeakReference<>(activity);
        this.callbacks = callbacks;
    }

    /**
     * Compares by reference, not equals; a null callbacks object turns every event into a no-op.
     */
    private boolean isCurrentActivity(Activity activity) {
        return activity == activityRef.get() && callbacks != null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isCurrentActivity(activity)) {
            callbacks.onActivityStopped(activity);
        }
    }
}
