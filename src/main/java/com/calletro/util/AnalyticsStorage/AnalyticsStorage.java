/*
 * Keeps analytics state (an enabled flag, user properties, standard properties and a set of keys
 * marked as default) mirrored in preferences so it outlives the process. init() reads the flag and
 * the three stored JSON strings back, both when an instance is constructed and when one is rebuilt
 * by Java deserialization through readObject. Every property write goes through setProperties,
 * which merges the new keys and then has saveState write all three strings back. The property
 * setters forward only the new values to AnalyticsAgentUtil, while sendAnalyticsProperties resends
 * full copies of both sets.
 */
package com.calletro.util.AnalyticsStorage;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.util.PreferenceUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.serialization.SerializationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsStorage implements Serializable {

    /**
     * Preference key for the enabled flag; init reads it with a default of true, so analytics
     * starts enabled until disabled once.
     */
    private static final String IS_ANALYTICS_ENABLED_KEY = "is_analytics_enabled_key";
    /**
     * Not transient, so it travels with Java serialization, but it is never written to
     * preferences.
     */
    private String latestScreen = "N/A";

    /**
     * Part of the serialized form; saveState does not write it to preferences, so it comes back
     * only through deserialization.
     */
    public String distinctId;

    /**
     * Transient fields are left out of Java serialization; their values come from preferences
     * through init(), which readObject runs too.
     */
    private transient boolean isAnalyticsEnabled;

    private transient JSONObject userProperties;

    private transient JSONObject standardProperties;

    /**
     * Static, so it is outside the serialized form and shared by all instances; each init replaces
     * it with the set parsed from preferences, and the setDefaultProperty overloads add to it.
     */
    private static Set<String> defaultPropertiesKeys;

    public AnalyticsStorage() {
        init();
    }

    /**
     * defaultReadObject restores only the non-transient fields; init must follow, or both property
     * objects stay null and every getter and setter that touches them throws NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        init();
    }

    public final static String ANDROID_TV = "Android TV";
    public final static String NAME_KEY = "Name";
    public final static String FIRST_NAME_KEY = "FirstName";
    public final static String LAST_NAME_KEY = "LastName";
    public final static String USER_NAME_KEY = "UserName";
    public final static String EMAIL_KEY = "Email";
    public final static String PHONE_KEY = "Phone";

    public final static String ENVIRONMENT_KEY="Environment";
    public final static String IP_KEY="IP Address";
    public final static String PLATFORM_KEY="Platform";


    /**
     * getSpecialPropertiesKeys hands out this same array rather than a copy.
     */
    private static final String[] specialPropertiesKeys = new String[]{
            AnalyticsStorage.NAME_KEY,
            AnalyticsStorage.FIRST_NAME_KEY,
            AnalyticsStorage.LAST_NAME_KEY,
            AnalyticsStorage.USER_NAME_KEY,
            AnalyticsStorage.EMAIL_KEY,
            AnalyticsStorage.PHONE_KEY
    };

    public final static String SOCIAL_IDS_KEYS="SocialIDs";

    public final static String IDS_KEYS="ID";

    public static String[] getSpecialPropertiesKeys() throws JSONException {
        return specialPropertiesKeys;
    }

    /**
     * Preference entry names; saveState writes under them and init reads from them, so changing a
     * string leaves earlier stored values unread.
     */
    public static final String STANDART_PROPERTIES_KEY="standartPropertiesKey";
    public static final String USER_PROPERTIES_KEY="userPropertiesKey";
    public static final String DEFAULT_PROPERTIES_KEY="defaultPropertiesKey";

    // Store properties locally
    private void saveState()
    {
        // All three entries are rewritten together, so the stored sets stay consistent with each
        // other after any change.
        PreferenceUtil.getInstance().setStringPref(USER_PROPERTIES_KEY, userProperties.toString());
        PreferenceUtil.getInstance().setStringPref(STANDART_PROPERTIES_KEY, standardProperties.toString());

        // Stored as a JSON array, which matches the "[]" default that init falls back to.
        PreferenceUtil.getInstance().setStringPref(DEFAULT_PROPERTIES_KEY, SerializationUtils.toJson(defaultPropertiesKeys));

    }

    /**
     * The key is recorded as a default before the merge, and the merge path both saves state and
     * sends the single pair to the agent.
     */
    public void setDefaultProperty(String propertyName, String propertyValue) throws JSONException, IllegalAccessException {
        JSONObject properties = new JSONObject();
        properties.put(propertyName,propertyValue);
        defaultPropertiesKeys.add(propertyName);
        setStandardProperties(properties);
    }

    /**
     * Every key of newProperties is marked as default, then the whole object is merged into the
     * standard properties as in setStandardProperties.
     */
    public void setDefaultProperty(JSONObject newProperties) throws JSONException, IllegalAccessException {

        Iterator<String> keysItr = newProperties.keys();
        while (keysItr.hasNext()) {
            String currKey = keysItr.next();
            defaultPropertiesKeys.add(currKey);
        }
        setStandardProperties(newProperties);

    }


    /**
     * Returns only keys that are both marked default and present in the standard properties, as
     * strings sorted by key. Example: defaults {"B","A"} and standard {"A":1,"C":2} give
     * {"A":"1"}.
     */
    public Map<String,String> getDefaultMapProperties() throws JSONException {
        Map<String,String> propertiesMap=new TreeMap<>();

        for (String entry:defaultPropertiesKeys) {
            if (standardProperties.has(entry)) {
                propertiesMap.put(entry,standardProperties.get(entry).toString());
            }
        }
        return propertiesMap;
    }

    /**
     * Same filter as getDefaultMapProperties, but it keeps each value's original JSON type and has
     * no sorting.
     */
    public JSONObject getDefaultProperties() throws JSONException {
        JSONObject properties = new JSONObject();

        for (String entry:defaultPropertiesKeys) {
            if (standardProperties.has(entry)) {
                properties.put(entry,standardProperties.get(entry));
            }
        }
        return properties;
    }


    public boolean getAnalyticsEnabled()
    {
        return isAnalyticsEnabled;
    }

    /**
     * Writing the preference only on a real change avoids a store write when the value is already
     * set.
     */
    public void setAnalyticsEnabled(boolean enabled)
    {
        // only update if are going to change the current value!
        if(enabled != getAnalyticsEnabled())
        {
            isAnalyticsEnabled = enabled;
            PreferenceUtil.getInstance().setBooleanPref(IS_ANALYTICS_ENABLED_KEY, enabled);
        }
    }

    public String getID()
    {
        return distinctId;
    }

    public boolean hasID()
    {
        return StringUtil.isNotEmpty(getID());
    }

    //if idStorage=null or empty - hasn't Id
    public void setID(String idStorage)
    {
        // Only the first non-empty id is kept; later calls are ignored while one is stored.
        if (!hasID()) {
            distinctId = idStorage;
            saveState();
        }
    }

    public JSONObject getUserProperties() throws JSONException {
        //deep copy
        return new JSONObject(userProperties.toString());
    }

    /**
     * The stored set receives the merge, but only the new pairs are sent to the agent.
     */
    public void setUserProperties(JSONObject newProperties) throws JSONException, IllegalAccessException {
        setProperties(userProperties, newProperties);
        AnalyticsAgentUtil.sendUserProperties(newProperties);
    }

    public JSONObject getStandardProperties() throws JSONException {
        //deep copy
        return new JSONObject(standardProperties.toString());
    }

    public void setStandardProperties(JSONObject newProperties) throws JSONException, IllegalAccessException {
        setProperties(standardProperties, newProperties);
        AnalyticsAgentUtil.sendStandartProperties(newProperties);
    }

    public void setScreenView(String newScreenName) {
        latestScreen = newScreenName;
    }

    public String getLatestScreenView() {
        return latestScreen;
    }

    // private methods

    // append new props to what's already in a JSONObject
    private void setProperties(JSONObject to, JSONObject from) throws JSONException {
        // Adds or replaces key by key and never removes. Example: to {"a":1,"b":2} merged with
        // from {"b":3} gives {"a":1,"b":3}.
        Iterator<String> keysItr = from.keys();
        while(keysItr.hasNext()) {
            String currKey = keysItr.next();
            to.put(currKey, from.get(currKey)); // overwrites anything with that key
        }
        // Saves every set, not just the one merged into, because saveState always writes all
        // three.
        saveState();
    }

    protected void init()
    {
        isAnalyticsEnabled = PreferenceUtil.getInstance().getBooleanPref(IS_ANALYTICS_ENABLED_KEY,true);

        String lastValuesUserProperties = PreferenceUtil.getInstance().getStringPref(USER_PROPERTIES_KEY,"{}");
        String lastValuesStandartProperties = PreferenceUtil.getInstance().getStringPref(STANDART_PROPERTIES_KEY,"{}");
        // Missing entries default to an empty object or array, so a first run starts with empty
        // sets.
        String defaultProperties = PreferenceUtil.getInstance().getStringPref(DEFAULT_PROPERTIES_KEY,"[]");

        // A malformed stored string stops the assignments after it, so on a new instance the
        // fields that follow stay null.
        try {
            userProperties = new JSONObject(lastValuesUserProperties);
            standardProperties = new JSONObject(lastValuesStandartProperties);
            defaultPropertiesKeys = SerializationUtils.fromJson(defaultProperties, Set.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends copies of the full stored sets, standard properties first and then user properties.
     */
    public void sendAnalyticsProperties()  throws JSONException{
        AnalyticsAgentUtil.sendStandartProperties(getStandardProperties());
        AnalyticsAgentUtil.sendUserProperties(getUserProperties());
    }

}
