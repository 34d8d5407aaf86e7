/*
 * Keeps a random per-install identifier. setUUID generates a new one and writes it to the
 * preferences and to the session store, while getUUID and hasUUID read only the preference. The
 * overloads that take a Context or an id ignore those arguments.
 */
package com.calletro.identityservice;

import android.content.Context;

import com.calletro.session.SessionStorage;
import com.calletro.util.APLogger;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;

import java.util.UUID;

public class UUIDUtil {

    private static String uuidKey(){
        return "UUID";
    }

    public static String getUUID(){
        final String uuid = PreferenceUtil.getInstance().getStringPref(uuidKey(),null);
        APLogger.debug(UUIDUtil.class.getSimpleName(), "UUID:: "+uuid);
        return uuid;
    }

    public static String getUUID(Context context){
        return getUUID();
    }

    public static boolean hasUUID(Context applicationContext) {
        // False when no UUID has been stored, or when the stored value is empty by StringUtil's
        // test.
        return !StringUtil.isEmpty(getUUID());
    }

    public static void setUUID()
    {
        // Each call replaces any earlier identifier, so callers that want a stable id should check
        // hasUUID first.
        final String uuid = UUID.randomUUID().toString();
        APLogger.debug(UUIDUtil.class.getSimpleName(), "set UUID:: "+uuid);
        // The same value is stored under both the "uuid" key and the preference key.
        SessionStorage.INSTANCE.set("uuid", uuid);
        SessionStorage.INSTANCE.set(uuidKey(), uuid);
        PreferenceUtil.getInstance().setStringPref(uuidKey(),uuid);
    }

    @Deprecated
    public static void setUUID(Context context, String digitsId)
    {
        setUUID();
    }
}
