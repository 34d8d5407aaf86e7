/*
 * Keeps one lazily created instance alongside a process-wide flag that records whether runtime
 * configuration changes are waiting to be persisted.
 */
package com.calletro.app;

/**
 * Configuration that changes while the app runs. Its dirty flag tells AppData that there is
 * something new to persist.
 */
public class APDynamicConfiguration {

    private static APDynamicConfiguration instance;
    /**
     * Static, so every caller shares it whether or not getInstance was called; init on the
     * instance only clears it.
     */
    private static boolean dirty;

    public static synchronized APDynamicConfiguration getInstance() {
        if (instance == null) {
            instance = new APDynamicConfiguration();
        }
        return instance;
    }

    /**
     * Starts a fresh configuration: nothing is waiting to be persisted.
     */
    public void init() {
        dirty = false;
    }

    public static boolean isDirty() {
        return dirty;
    }

    public static void setDirty(boolean isDirty) {
        dirty = isDirty;
    }
}
