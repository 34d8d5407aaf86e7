/*
 * Loads Firebase Remote Config and serves prefixed values from it to listeners.
 * getFirebaseProperties wraps a listener in a callback and queues it. If no config is loaded and
 * the queue was empty, a fetch starts, and later requests wait in the same queue. When the fetch
 * completes, every queued callback is told success or failure and the queue is emptied. After a
 * success the activated config is kept, and later requests are answered straight away; after a
 * failure the next request starts a new fetch.
 */
package com.calletro.firebase;

import android.util.Log;

import com.calletro.util.APLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("WeakerAccess")
public class FirebaseUtil {

    public static String TAG = FirebaseUtil.class.getSimpleName();
    /**
     * Cleared only when starting a fetch throws; from then on every request fails at once and no
     * fetch is attempted again.
     */
    private static boolean firebaseEnabled = true;
    /**
     * Callbacks waiting for the outcome of the fetch in flight; an empty list means no fetch is
     * pending.
     */
    private static ArrayList<RemoteConfigCallback> callbacks = new ArrayList<>();

    private static FirebaseRemoteConfig remoteConfig = null;

    public interface FirebasePropertiesListener {
        void onFirebasePropertiesLoadingSuccess(HashMap<String, Integer> properties);

        void onFirebasePropertiesLoadingFailure();

    }

    private static void addCallback(RemoteConfigCallback newCallback) {
        if (firebaseEnabled) {
            // With a config already loaded, the callback is queued and the queue is flushed at
            // once, so the listener is answered before getFirebaseProperties returns.
            if (remoteConfig != null) {
                callbacks.add(newCallback);
                notifySuccess(remoteConfig);
                return;
            } else {
                //if not, we need to add the callback to the list.
                try {
                    // Only the caller that finds the queue empty starts a fetch. For example,
                    // three requests made before completion start one fetch and are all answered
                    // by it.
                    boolean needToFetch = callbacks.isEmpty();

                    callbacks.add(newCallback);

                    if (needToFetch) {
                        final FirebaseRemoteConfig instance = FirebaseRemoteConfig.getInstance();
                        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                .build();
                        instance.setConfigSettings(configSettings);

                        // A cache expiration of zero seconds makes the fetch ignore previously
                        // cached values.
                        Task<Void> fetch = instance.fetch(0);
                        fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Fetched values are activated before the config is published
                                    // and handed to callbacks, so they read the new values.
                                    instance.activateFetched();
                                    remoteConfig = instance;
                                    notifySuccess(remoteConfig);

                                } else {
                                    // remoteConfig stays null and the queue is cleared, so a later
                                    // request will start a fresh fetch.
                                    fetchFailed();
                                }
                            }
                        });
                    }
                    return;
                } catch (Exception e) {
                    // After logging, execution falls through to notifyFailure, which fails the new
                    // callback along with any others still queued.
                    Log.e(TAG, e.getLocalizedMessage());
                    firebaseEnabled = false;
                }
            }
        }
        notifyFailure();
    }

    /**
     * For example, with prefix "dim", key "dim3" holding "age" yields "age"→3, while key "dimX" is
     * logged and skipped. Two keys with the same value keep only the last one read.
     */
    private static HashMap<String, Integer> getPropertiesByPrefix(String prefix, FirebaseRemoteConfig config) {
        //maps each value to the number that follows the prefix in its key
        Set<String> keys = config.getKeysByPrefix(prefix);
        HashMap<String, Integer> map = new HashMap<>();
        for (String key : keys) {
            String value = config.getString(key);

            int id;
            try {
                id = Integer.parseInt(key.replace(prefix, ""));
                map.put(value, id);
            } catch (NumberFormatException nfe) {
                APLogger.error(TAG, "failed to parse dimension from key " + key);
            }

        }
        return map;
    }

    /**
     * Package-private entry point used by the fetch completion listener to fail every waiting
     * callback.
     */
    static void fetchFailed() {
        notifyFailure();
    }

    private static void notifyFailure() {
        for (RemoteConfigCallback cb :
                callbacks) {
            cb.onFailure();
        }
        callbacks.clear();
    }

    private static void notifySuccess(FirebaseRemoteConfig config) {
        for (RemoteConfigCallback cb :
                callbacks) {
            cb.onSuccess(config);
        }
        // Clearing after the loop means each queued callback is invoked exactly once per outcome.
        callbacks.clear();
    }


    /**
     * The listener runs synchronously when the config is already loaded or Firebase is disabled;
     * otherwise it runs from the fetch's completion listener.
     */
    public static void getFirebaseProperties(final String prefix, final FirebasePropertiesListener listener) {
        addCallback(new RemoteConfigCallback() {
            @Override
            public void onSuccess(FirebaseRemoteConfig config) {
                HashMap<String, Integer> dimensions = getPropertiesByPrefix(prefix, config);
                listener.onFirebasePropertiesLoadingSuccess(dimensions);
            }

            @Override
            public void onFailure() {
                listener.onFirebasePropertiesLoadingFailure();
            }
        });
    }

    private interface RemoteConfigCallback {
        void onSuccess(FirebaseRemoteConfig config);

        void onFailure();
    }
}
