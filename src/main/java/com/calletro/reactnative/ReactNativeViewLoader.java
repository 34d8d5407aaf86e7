/*
 * Loads a React Native bundle and turns it into a running root view for an activity. A loader is
 * configured through its builder; load() then checks that the activity is still alive, asks
 * BundleRepository for the bundle's local path and reports onLoadStart. When the path arrives, a
 * ReactInstanceManager is built with the default and caller packages, and the module is started in
 * a new ReactRootView. Both are handed to the listener inside a ReactViewControllerImpl. The
 * activity is held weakly, and application-wide lifecycle callbacks keep the instance manager in
 * step with the activity's resume, pause and destroy.
 */
package com.calletro.reactnative;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.reactnative.utils.InitialProperties;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import kotlin.Unit;

public class ReactNativeViewLoader {

    private final WeakReference<Activity> activityRef;
    @Nullable
    private String bundleName;
    @Nullable
    private ReactNativeBasePlugin.ReactViewLoaderListener listener;
    @Nullable
    private List<ReactPackage> packages;
    /**
     * The builder starts this at RESUMED, and the waitForResume watcher sets it to RESUMED.
     * createView reads it both to set the manager's initial state and to decide whether to resume
     * the host at once.
     */
    private LifecycleState lifecycleState;
    private boolean useDeveloperSupport;
    @Nullable
    private String moduleName;
    @Nullable
    private String extraProps;
    @Nullable
    private ReactInstanceManager.ReactInstanceEventListener instanceEventListener;

    private ReactNativeViewLoader(ReactNativeViewLoaderBuilder builder) {
        this.activityRef = builder.activityRef;
        this.bundleName = builder.bundleName;
        this.lifecycleState = builder.lifecycleState;
        this.moduleName = builder.moduleName;
        this.listener = builder.listener;
        this.packages = builder.packages;
        this.extraProps = builder.extraProps;
        this.useDeveloperSupport = builder.useDeveloperSupport;
        this.instanceEventListener = builder.reactInstanceEventListener;
    }

    /**
     * Only reports the cancellation to the listener. A bundle request already issued by load keeps
     * running and can still end in onLoadFinished or onError.
     */
    public void cancel() {
        if (listener != null) {
            listener.onLoadCanceled();
        }
    }

    public void load() {
        Activity activity = activityRef != null ? activityRef.get() : null;
        // The builder holds the activity weakly, so it may have been collected between building
        // and loading. In that case only onError is reported and nothing is requested.
        if (activity == null) {
            notifyError("Activity must be set");
            return;
        }
        // Registers the watcher before the request, so the state can switch to RESUMED while the
        // bundle path is still pending.
        if (lifecycleState == LifecycleState.BEFORE_RESUME) {
            waitForResume(activity);
        }

        loadBundle(activity);

        // Sent after the request is issued. Because the repository answers on another thread,
        // onLoadStart normally comes before the finish or error callback.
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    private void waitForResume(Activity activity) {
        // The watcher reaches the loader only through this weak reference, so the application-wide
        // registration does not keep the loader alive.
        WeakReference<ReactNativeViewLoader> loaderRef = new WeakReference<>(this);
        // Held in an array so the callbacks can unregister the forwarder that the application holds.
        ActivityCallbacksForwarder[] callbacksForwarder = new ActivityCallbacksForwarder[1];
        callbacksForwarder[0] = new ActivityCallbacksForwarder(activity, new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReactNativeViewLoader loader = loaderRef.get();
                if (loader != null) {
                    loader.lifecycleState = LifecycleState.RESUMED;
                }
                // Unregisters after the first resume it receives, so the state is set once and the
                // forwarder is not left registered with the application.
                activity.getApplication().unregisterActivityLifecycleCallbacks(callbacksForwarder[0]);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        activity.getApplication().registerActivityLifecycleCallbacks(callbacksForwarder[0]);
    }

    private void loadBundle(final Activity activity) {
        BundleRepository repository = new BundleRepository(activity.getApplicationContext());
        repository.getExistingReactNativeBundlePathAsync(bundleName, location -> onBundlePathReady(activity, location),
                exception -> onBundleError(activity, exception));
    }

    /**
     * The repository answers on a worker thread: the view is made and the listener told on the
     * activity's UI thread. A null location produces neither a finish nor an error callback. Unit
     * is returned as null because these methods serve as Kotlin lambdas.
     */
    private Unit onBundlePathReady(Activity activity, String location) {
        if (location != null) {
            activity.runOnUiThread(() -> notifyLoadFinished(activity, location));
        }
        return null;
    }

    private Unit onBundleError(Activity activity, Exception exception) {
        // The message is the fixed prefix plus the exception's localized message. An exception
        // with message "timeout" gives "React manager failed to complete timeout", and one without
        // a message ends in "null".
        activity.runOnUiThread(() -> notifyError("React manager failed to complete " + exception.getLocalizedMessage()));
        return null;
    }

    private void notifyLoadFinished(Activity activity, String location) {
        // Without a listener no view, instance manager or lifecycle registration is created, since
        // nobody could receive the controller.
        if (listener != null) {
            ReactNativeViewController viewController = createView(activity, location);
            listener.onLoadFinished(viewController);
        }
    }

    private ReactNativeViewController createView(Activity activity, String bundleLocation) {
        ReactRootView rootView = new ReactRootView(activity);
        ReactInstanceManagerBuilder managerBuilder = ReactInstanceManager.builder()
                .setApplication(activity.getApplication())
                .setInitialLifecycleState(lifecycleState);
        for (ReactPackage reactPackage : getPackages()) {
            managerBuilder.addPackage(reactPackage);
        }
        // Developer support ignores the downloaded path and loads the packaged asset
        // "index.android.bundle" with main module "index.android". Otherwise the bundle file is
        // the path the repository returned.
        if (useDeveloperSupport) {
            managerBuilder
                    .setUseDeveloperSupport(true)
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index.android");
        } else {
            managerBuilder.setJSBundleFile(bundleLocation);
        }

        ReactInstanceManager instanceManager = managerBuilder.build();
        // Added before startReactApplication, which starts creating the React context, so the
        // listener is in place for that first context.
        if (instanceEventListener != null) {
            instanceManager.addReactInstanceEventListener(instanceEventListener);
        }

        // Initial props come from the activity and the caller's extraProps text, which may be
        // null.
        Bundle initialProps = InitialProperties.getBundle(activity, this.extraProps);

        rootView.startReactApplication(instanceManager, moduleName, initialProps);
        // While the state is still BEFORE_RESUME the host is not resumed here. The lifecycle
        // callbacks attached next resume it on the activity's next onActivityResumed.
        if (lifecycleState == LifecycleState.RESUMED) {
            instanceManager.onHostResume(activity, null);
        }

        attachLifecycleCallbacks(activity, instanceManager);

        return new ReactViewControllerImpl(instanceManager, rootView);
    }

    /**
     * Defaults come first and caller packages are appended after them. Nothing removes duplicates,
     * so a caller package that repeats a default is added twice.
     */
    private List<ReactPackage> getPackages() {
        List<ReactPackage> packages = getDefaultPackages();
        if (packages == null) {
            packages = new ArrayList<>();
        }
        if (this.packages != null) {
            packages.addAll(this.packages);
        }
        return packages;
    }

    private List<ReactPackage> getDefaultPackages() {
        // Built fresh on each call, so each view gets its own package instances: MainReactPackage
        // plus three more, matching the capacity of four.
        List<ReactPackage> list = new ArrayList<>(4);
        list.add(new MainReactPackage());
        list.add(new AppDataProviderPackage());
        list.add(new APReactNativeBridgePackage());
        list.add(new APReactNativeOrientationBridgePackage());
        return list;
    }

    private void attachLifecycleCallbacks(Activity activity, ReactInstanceManager instanceManager) {
        // The manager is held weakly, so the application-wide registration does not keep it alive
        // after the view is dropped.
        WeakReference<ReactInstanceManager> managerRef = new WeakReference<>(instanceManager);
        ActivityCallbacksForwarder[] callbacksForwarder = new ActivityCallbacksForwarder[1];
        callbacksForwarder[0] = new ActivityCallbacksForwarder(activity, new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    manager.onHostResume(activity, null);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    manager.onHostPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ReactInstanceManager manager = managerRef.get();
                if (manager != null) {
                    manager.onHostDestroy(activity);
                }
                // Unregisters on destroy, after onHostDestroy, so a destroyed activity's forwarder
                // is not left on the application. Stop and save-state events are ignored.
                activity.getApplication().unregisterActivityLifecycleCallbacks(callbacksForwarder[0]);
            }
        });
        activity.getApplication().registerActivityLifecycleCallbacks(callbacksForwarder[0]);
    }

    /**
     * Wraps the text in a plain Exception. Without a listener the error is dropped silently.
     */
    private void notifyError(String error) {
        if (listener != null) {
            Exception exception = new Exception(error);
            listener.onError(exception);
        }
    }

    public static class ReactNativeViewLoaderBuilder {

        /**
         * Held weakly from construction, so keeping a builder around does not keep the activity
         * alive.
         */
        private final WeakReference<Activity> activityRef;
        @Nullable
        private String bundleName;
        @Nullable
        private ReactNativeBasePlugin.ReactViewLoaderListener listener;
        @Nullable
        private List<ReactPackage> packages;
        /**
         * No setter changes this, so every loader built here starts at RESUMED.
         */
        @Nullable
        private LifecycleState lifecycleState = LifecycleState.RESUMED;
        private boolean useDeveloperSupport = false;
        @Nullable
        private String moduleName;
        @Nullable
        private String extraProps;
        @Nullable
        private ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener;

        public ReactNativeViewLoaderBuilder(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public ReactNativeViewLoaderBuilder setListener(@Nullable ReactNativeBasePlugin.ReactViewLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public ReactNativeViewLoaderBuilder setReactInstanceEventListener(ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
            this.reactInstanceEventListener = reactInstanceEventListener;
            return this;
        }

        public ReactNativeViewLoaderBuilder setBundleName(@Nullable String bundleName) {
            this.bundleName = bundleName;
            return this;
        }

        public ReactNativeViewLoaderBuilder setPackages(@Nullable List<ReactPackage> packages) {
            this.packages = packages;
            return this;
        }

        public ReactNativeViewLoaderBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
            this.useDeveloperSupport = useDeveloperSupport;
            return this;
        }

        /**
         * Each call makes a new loader from the current values. The packages list is passed by
         * reference, not copied.
         */
        public ReactNativeViewLoader build() {
            return new ReactNativeViewLoader(this);
        }

        public ReactNativeViewLoaderBuilder setModuleName(@Nullable String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public ReactNativeViewLoaderBuilder setExtraProps(@Nullable String extraProps) {
            this.extraProps = extraProps;
            return this;
        }

    }


}
