/*
 * Fixes, at compile time, which AppData.ApplicationStore this build targets.
 */
package com.calletro;

import com.calletro.util.AppData;

/**
 * The application store this build is made for.
 */
public class StoreConfig {
    public static final AppData.ApplicationStore STORE = AppData.ApplicationStore.android;
}
