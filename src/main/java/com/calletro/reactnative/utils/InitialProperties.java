package com.calletro.reactnative.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.calletro.identityservice.UUIDUtil;
import com.calletro.util.AppContext;
import com.calletro.util.AppData;
import com.calletro.util.OSUtil;
import com.facebook.common.internal.ByteStreams;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the launch Bundle for a React Native view: app settings, the styles.json asset, package
 * name, URL scheme prefix, localization strings, tablet flag, version code, a UUID, caller extra
 * props and the RTL flag. Settings, styles and localization are stored as JSON strings rather than
 * nested bundles.
 */
public class InitialProperties {

    /**
     * Returns the whole asset as a string, or null if it cannot be opened or read; the failure is
     * only logged.
     */
    public static String readAssetFile(Context context, String assetName){
        String result = null;

        InputStream in;
        try {
            in = context.getAssets().open(assetName);
            result = new String(ByteStreams.toByteArray(in));
            in.close();
        }catch (Exception e){
            Log.e("InitialProperties", "Error parsing resource file: " + assetName);
        }
        return result;
    }


    /**
     * Each property name becomes a JSON key; a put that throws is logged and that property is
     * skipped.
     */
    private static String propertiesToJson(Properties properties){
        JSONObject jObject  = new JSONObject();
        Enumeration<?> propList = properties.propertyNames();
        while (propList.hasMoreElements()) {
            String propName = (String)propList.nextElement();
            try {
                jObject.put(propName, properties.get(propName));
            }
            catch(JSONException je) {
                Log.e("InitialProperties", "Error parsing property named: " + propName);
            }
        }

        return jObject.toString();
    }

    public static Bundle getBundle(Context context) {
        // Defaults the extra props to an empty JSON object string.
        return getBundle(context, "{}");
    }

    public static Bundle getBundle(Context context, String extraProps) {
        Bundle config = new Bundle();


        Properties appProps = AppData.getProperties();
        config.putString("settings", propertiesToJson(appProps));

        // Null when styles.json cannot be read, and stored as a null string.
        String styles = readAssetFile(context, "styles.json");
        config.putString("styles", styles);

        String identifier = context.getPackageName();
        config.putString("BundleIdentifier" , identifier);

        String urlSchemeString = AppData.getProperty("url_scheme_prefix");
        config.putString("urlScheme", urlSchemeString);

        HashMap<String, String> localizationHash = AppData.getLocalizationStrings();
        // The localization key is present only when strings were available.
        if(localizationHash != null){
            JSONObject locValues = new JSONObject(localizationHash);
            config.putString("localization", locValues.toString());
        }

        config.putBoolean("is_tablet",  OSUtil.isTablet());
        config.putInt("app_version_code", OSUtil.getAppVersionCode(AppContext.get()));
        config.putString("uuid", UUIDUtil.getUUID());

        config.putString("extra_props",  extraProps);

        config.putBoolean("isRTL", AppData.isRTL());

        return config;
    }
}
