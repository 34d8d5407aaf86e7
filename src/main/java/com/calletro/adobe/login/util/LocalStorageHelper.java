/*
 * Writes the idToken entry of the shared LocalStorage: one method stores a fixed empty-object
 * marker, one a fixed default value, and one a caller-supplied token.
 */
package com.calletro.adobe.login.util;

import com.calletro.storage.LocalStorage;

import javax.annotation.Nullable;

public class LocalStorageHelper {

    public static final String KEY_TOKEN = "idToken";
    private static final String EMPTY_TOKEN = "\"{}\"";
    private static final String DEFAULT_TOKEN = "authToken";

    public static void setEmptyToken() {

        LocalStorage.INSTANCE.set(KEY_TOKEN, EMPTY_TOKEN);
    }

    public static void setDefaultToken() {

        LocalStorage.INSTANCE.set(KEY_TOKEN, DEFAULT_TOKEN);
    }

    /**
     * A null token is ignored, so whatever is already stored stays in place.
     */
    public static void setToken(@Nullable String token) {

        if (token != null) {
            LocalStorage.INSTANCE.set(KEY_TOKEN, token);
        }
    }
}
