/*
 * Stand-in for Firebase Remote Config (stubs/), not served by the registries this project builds
 * from, and whose server can't be reached here. fetch reads the values from a properties file on
 * this machine, named by the system property "firebase.remoteconfig.file"; the fetch fails when it
 * is unset or can't be read. activateFetched makes the fetched values the ones the getters read.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {

    public static final String SOURCE_FILE_PROPERTY = "firebase.remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private Properties fetched;
    private Properties active = new Properties();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are stored, but nothing here reads them, unlike Firebase, which applies them to
     * its fetches.
     */
    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /**
     * The stand-in always reads the source anew, whatever the cache expiration.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // The file is read on the calling thread, so the task is complete before fetch returns,
        // unlike Firebase, which fetches from its server asynchronously.
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        String path = System.getProperty(SOURCE_FILE_PROPERTY);
        if (path == null) {
            source.setException(new IOException(SOURCE_FILE_PROPERTY + " is not set"));
            return source.getTask();
        }
        Properties values = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            values.load(in);
        } catch (IOException e) {
            source.setException(e);
            return source.getTask();
        }
        synchronized (this) {
            fetched = values;
        }
        source.setResult(null);
        return source.getTask();
    }

    /**
     * True when fetched values were made active.
     */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String key : active.stringPropertyNames()) {
            if (prefix == null || key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * The active value, or "" when there is none, as Firebase answers.
     */
    public synchronized String getString(String key) {
        return active.getProperty(key, "");
    }
}
