package com.calletro.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.calletro.app.APDynamicConfiguration;
import com.calletro.app.CustomApplication;
import com.calletro.StoreConfig;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.zapp.model.APAppMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * This class is configuration/connector for the framework and app.
 *  - Initialized with localized strings
 *  - Initialized with properties
 *  - ...
 */
public class AppData {
	/**
	 * Zapp store identifiers.
	 * 
	 */
	public static enum ZappStore
	{
		google_play,
		amazon,
		samsung_store;
	}
	
	
	/**
	 * Application stores, each mapped to its Zapp store.
	 * 
	 */
	public static enum ApplicationStore
	{
		/**
		 * Each application store maps to exactly one Zapp store.
		 */
		android(ZappStore.google_play),
		amazon(ZappStore.amazon),
		samsung(ZappStore.samsung_store);
		ZappStore zappStore;
		
		ApplicationStore(ZappStore zappStore){
			this.zappStore = zappStore;
		}
		
		public ZappStore getZappStore(){
			return this.zappStore;
		}
		
	}
	private static final String TAG = AppData.class.getSimpleName();

	private static final String SEARCHABLE_ITEMS_KEY = "searchable items key";
	
	public static final String IS_APP_RUNNING = "is_app_running";
	
	/*
	 * serialization fields
	 */
	private static boolean isDirty = true;
	private static final String APP_DATA_JSON = "AppDataJson";
	/**
	 * When false, recoverAppDataIfNeeded and persistAppData do nothing. Nothing in this class
	 * changes it.
	 */
	private static boolean serializationEnabled = true;

	/**
	 * Recovery may replace this with a copy deserialized from preferences.
	 */
	private static AppData _instance;


	
	
	public static HashSet<String> screensWithoutStatusBar = null;

	// Instance data
	private HashMap<String, String> appStrings;
	private Properties properties;
	private static Map<String, Object> extensionMap;
	private Locale locale = null;
	private boolean accountLoadedSuccessfuly;
	private ApplicationStore applicationStore;

	/** Whether a player is running */
	private boolean isPlayerRunning;

	/** True while a takeover event is in process */
	private boolean isTakeovereventInProcess;

	/* if the flag is true the sync button icon is active */
	private boolean isSyncButtonActive;
	
	private APDynamicConfiguration dynamicConfiguration;

	/**
	 * Singleton interface
	 */
	public synchronized static AppData getInstance() {
		if (_instance == null) {
			_instance = new AppData();
			_instance.recoverAppDataIfNeeded(AppContext.get());
		}

		return _instance;
	}
	
	
	/**
	 * Default constructor.
	 * Initialize default values in here.
	 */
	private AppData() {
		this.appStrings = null;
		this.locale = null;
		this.properties = null;
		
		this.isPlayerRunning = false;
		this.isTakeovereventInProcess = false;
		this.isSyncButtonActive = true;
		this.applicationStore = StoreConfig.STORE;
		
		this.dynamicConfiguration = APDynamicConfiguration.getInstance();
		dynamicConfiguration.init();
		
		this.accountLoadedSuccessfuly = false;
	}

	/**
	 * Set of operations done after deserializing
	 */
	private void initAccountData() {
	}


	/**
	 * Should be called at entrance points (e.g. activities and services) 
	 */
	public void recoverAppDataIfNeeded(Context context) {
		if (serializationEnabled) {
			try {
				// Make sure the app context is set
				if (AppContext.get() == null) {
					AppContext.set(context);
				}
				// recover AppData 
				AppData recovered = SerializationUtils.fromJson(PreferenceUtil.getInstance().getStringPref(APP_DATA_JSON, ""), AppData.class);
				// If recovered set instance and init it
				if (recovered != null) {
					_instance = recovered;					
					if (_instance.locale != null) {
						// A recovered locale is reapplied to the application right away.
						CustomApplication.setApplicationLocale(_instance.locale, true);
					}
					_instance.initAccountData();
				} 
				else {
					Log.e(TAG, "AppData serialization is null");	
				}
			} 
			catch (Throwable e) {
				Log.e(TAG, "Failed to recover AppData");
				e.printStackTrace();
			}	
			finally {
				// Ensure we know instance is not dirty
				setDirty(false);
			}
		} // End: If (serializationEnabled)
	}
	
	/**
	 * An instance method writing a static field, so the map is shared by every AppData instance,
	 * including recovered ones.
	 */
	public void setExtensionMap(Map extensionMap){
		this.extensionMap = extensionMap;
	}
	
	/**
	 * Clear class data when user log out.
	 */
	public static void clearAccountData() {
		// Resets only the three runtime flags. Properties, strings, locale and the dirty flag are
		// left unchanged.
		AppData instance = getInstance();

		instance.isPlayerRunning = false;
		instance.isTakeovereventInProcess = false;
		instance.isSyncButtonActive = true;
	}

	/**
	 * Returns the value stored under the key in the extension map, or null when there is none.
	 */
	public static Object getAPExtension(String extensionKey) {

		return extensionMap != null ? extensionMap.get(extensionKey) : null;
	}
	
	/**
	 * @return The relevant application store
	 */
	public static ApplicationStore getApplicationStore() {
		return getInstance().applicationStore;
	}

	public static String[] getArrayProperty(String key) {
		String valueStr = getProperty(key);

		// A missing or empty value gives an empty array. Example: "a;b;;c" gives [a, b, "", c],
		// while trailing empty parts are dropped, so "a;b;" gives [a, b].
		return StringUtil.isEmpty(valueStr) ? new String[] {} : valueStr.split(";");
	}

	public static boolean getBooleanProperty(String key) {
		boolean booleanValue = false;

		String value = getProperty(key);

		if (!StringUtil.isEmpty(value)) {
			// Only "true", in any letter case after trimming, yields true. Anything else yields
			// false.
			booleanValue = Boolean.parseBoolean(value.trim());
		}

		return booleanValue;
	}


	public static String getCrossDomainAccountId(){
		return getProperty("crossDomainAccountsId");
	}

	/**
	 * Stores the GCM registration ID locally for future use.
	 * Retrieval is done using {@link AppData#getGCMRegistrationId()}.
	 * 
	 * @param gcmRegistrationId
	 */
	public static void setGCMRegistrationId(String gcmRegistrationId)
	{
		PreferenceUtil.getInstance().setStringPref("gcmRegistrationId", gcmRegistrationId);
	}
	
	/**
	 * Returns the locally stored GCM registration ID, or null if none is stored.
	 * Storing is done using {@link AppData#setGCMRegistrationId(String)}.
	 * 
	 * @return
	 */
	public static String getGCMRegistrationId() 
	{
		// Returns null when no ID was stored.
		return PreferenceUtil.getInstance().getStringPref("gcmRegistrationId", null);
	}

    public static int getIntegerProperty(String key, int defaultValue) {
        int value = defaultValue;
        try {
            // A missing, non-numeric or out-of-range value returns defaultValue. valueOf does not
            // trim, so "42" gives 42 but " 42" gives the default.
            value = Integer.valueOf(getProperty(key));
        } catch (Exception e) {
        }
        return value;
    }
	
	/**
	 * Should return a String for which a SharedPreferences entry is set,
	 * instructing whether the loading sequence has been cached.
	 * @return
	 */
	private static String getLoadingSequenceCachedKey() {
		// The key changes with each app version
		return "loadingSequenceCached" + OSUtil.getAppVersionCode(AppContext.get());
	}
	
	/**
	 * Returns app current locale
	 * @return
	 */
	public static Locale getLocale() {
		// Falls back to the "appLocale" preference and caches it without writing it back. The
		// result may be null.
		Locale locale = getInstance().locale ;
		if(locale == null){
		    locale = SerializationUtils.fromJson(PreferenceUtil.getInstance().getStringPref("appLocale", null), Locale.class);
		    setLocale(locale);
		}
		
		return locale;
				
	}

	/**
	 * Returns app localized strings according to current locale
	 * @return
	 */
	public static HashMap<String, String> getLocalizationStrings() {
		return getInstance().appStrings;
	}

	/**
	 * Returns app properties
	 * 
	 * @return
	 */
	public static Properties getProperties() {
		return getInstance().properties;
	}

	/**
	 * Returns property for the given key. If the key is not found returns null.
	 * 
	 * @param key
	 * @return
	 */
	public static String getProperty(String key) {
		// Requires loadProperties to have run. Before that, properties is null.
		return getInstance().properties.getProperty(key);
	}


	/**
	 * Returns a property from a properties file. If the key doesn't exist
	 * returns the defaultValue.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static String getProperty(String key, String defaultValue) {

		String result = getProperty(key);
		// An empty value counts as missing, just like null.
		if (StringUtil.isEmpty(result)) {
			result = defaultValue;
		}
		return result;
	}
	
	
	/**
	 * check if account is load successfully
	 */
	public static boolean isAccountLoadedSuccessfully() {
		
		return getInstance().accountLoadedSuccessfuly;
	}

	public static boolean isAppRunning() {
		// Checks properties first so this can run before loadProperties.
		return getInstance().properties != null && getBooleanProperty(IS_APP_RUNNING);
	}

	private static boolean isDirty() {
		// Dirty when either AppData or the dynamic configuration has changed.
		return (isDirty || APDynamicConfiguration.isDirty());
	}

	/**
	 * Should return true if the loading sequence has been cached via SharedPreferences.
	 * @return
	 */
	public static boolean isLoadingSequenceCached() {
		String uniqueKey = getLoadingSequenceCachedKey();
		return getBooleanProperty(uniqueKey);
	}
	
	/**
	 * Returns true if app layout is right to left
	 * @return
	 */
	public static boolean isRTL() {
		return getBooleanProperty("isRtl");
	}

	/**
	 * if the flag is true the sync button icon is active
	 * @return
	 */
	public static boolean isSyncButtonActive() {

		return getInstance().isSyncButtonActive;
	}

	/**
	 * Return true while a takeover event is in process
	 *
	 * @return
	 */
	public static boolean isTakeovereventInProcess() {

		return getInstance().isTakeovereventInProcess;
	}

	/**
	 * Returns true if UI builder mode
	 * @return
	 */
	public static boolean isUIBuilder() {
		return getBooleanProperty("isUIBuilder");
	}

    public static boolean isUiBuilderNavBarApiUsed() {
        return getBooleanProperty("ui_builder_navigation_bar_api");
    }

	/**
	 * Check if the UI builder root API is enabled in configuration
	 * @return boolean
	 */
	public static boolean isUiBuilderRootApiEnabled() {
		return getBooleanProperty("ui_builder_root_api");
	}

	/**
	 * Returns true if Zapp Pipes is used
	 * @return
	 */
	public static boolean isZappPipesEnabled() {
		return getBooleanProperty("zappPipesEnabled");
	}
    
	/**
	 * Loading all properties defined in /assets/calletro.properties file
	 * @param context - Activity context
	 */
	public static void loadProperties(Context context) {
		// Load properties file
        try {
        	// The file is read into a temporary set first. On the first load it becomes
        	// properties. Later loads override matching keys and keep all other keys, including
        	// ones set at runtime. An IOException leaves properties unchanged.
        	Properties tempProperties = new Properties();
        	try (InputStream in = context.getAssets().open("calletro.properties")) {
        		tempProperties.load(in);
        	}
        	
        	if (getInstance().properties == null) {
        		getInstance().properties = tempProperties;	
			} else {
				Enumeration<?> keys = tempProperties.propertyNames();
		        while (keys.hasMoreElements()) {
		            String key = (String) keys.nextElement();
		            setProperty(key, tempProperties.getProperty(key));
		        }
			}
        	
        	String hostName = getInstance().properties.getProperty("s3_hostname");
			
    		if(!TextUtils.isEmpty(hostName)) {
    			// A non-empty s3_hostname overrides the APAppMetaData host.
    			APLogger.debug(TAG, "s3_hostname key is defined as " + hostName);
    			APAppMetaData.setHost(hostName);    			
    		}
    		

			// If the properties changed we need to set dirty flag to true
			setDirty(true);
			
        } catch (IOException e) {
        	Log.e(TAG, "Missing properties file");
        }
	}
	
	/**
	 * Call once in a while to persist AppData to Shared Preferences
	 * 
	 * @param context
	 */
	public static void persistAppData(Context context) { 
		// Serializes whatever getInstance() returns when the background task runs. The dirty flag
		// is cleared before serializing, even if the write then fails, so a change made meanwhile
		// stays dirty.
		if (serializationEnabled && isDirty()) {
			// serializing AppData in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					setDirty(false);
					try {
						// Serialize data as Json
						String jsonData = SerializationUtils.toJson(AppData.getInstance());
						// Store data on some persistent storage - using default shared preferences			
						PreferenceUtil.getInstance().setStringPref(APP_DATA_JSON, jsonData);
					} catch (Throwable e) {
						Log.e(TAG, "Failed to persist AppData");
						e.printStackTrace();
					}
				
					return null;
				}
			}.execute();
		}
    }
	

	

	public static void setApplicationStore(ApplicationStore applicationStore) {
		getInstance().applicationStore = applicationStore;
		setDirty(true);
	}

	/**
	 * These flag setters do not mark AppData dirty, so persisting them depends on some other
	 * change.
	 */
	public static void setAccountLoadedSuccessfully(){
		getInstance().accountLoadedSuccessfuly = true;
	}
	
	public static void setAppRunning() {
		setBooleanProperty(IS_APP_RUNNING, true);		
	}
	
	public static void setBooleanProperty(String key, boolean value) {
		String stringValue = String.valueOf(value);
		setProperty(key, stringValue);
	}

    private static void setDirty(boolean dirty) {
        // Keeps the AppData and dynamic-configuration flags in step.
        isDirty = dirty;
        APDynamicConfiguration.setDirty(isDirty);
    }
	
	/**
	 * Should set in SharedPreferences, whether the loading sequence
	 * has been cached at the backend
	 * @param isCached
	 */
	public static void setLoadingSequenceCached(boolean isCached) {
		String uniqueKey = getLoadingSequenceCachedKey();
		setBooleanProperty(uniqueKey, isCached);
	}
	
	/**
	 * Updates app current locale
	 * @param locale
	 */
	public static void setLocale(Locale locale) {
		AppData.setLocale(locale, false);
	}
	
	/**
	 * if the flag is true the sync button icon is active
	 * @param isSyncButtonActive
	 */
	public static void setIsSyncButtonActive(boolean isSyncButtonActive) {

		getInstance().isSyncButtonActive = isSyncButtonActive;
	}

	/**
	 * With asyncPersistence true, the locale is also stored as JSON under "appLocale", which
	 * getLocale falls back on. Neither branch marks AppData dirty.
	 */
	public static void setLocale(Locale locale, boolean asyncPersistence) {
		getInstance().locale = locale;
		if (asyncPersistence) {
		    String localeJson = SerializationUtils.toJson(locale);
		    PreferenceUtil.getInstance().setStringPref("appLocale", localeJson);
		}
	}

	/**
	 * Updates app localized strings
	 * @param appStrings
	 */
	public static void setLocalizationStrings(HashMap<String, String> appStrings) {
		getInstance().appStrings = appStrings;
		setDirty(true);
	}

	/**
	 * Set a property in the app properties
	 * 
	 * @param key
	 * @param value
	 */
	public static void setProperty(String key, String value) {
		// Requires properties to be loaded.
		getInstance().properties.setProperty(key, value);
		setDirty(true);
	}
	
	/**
	 * Sets whether a takeover event is in process
	 *
	 * @param takeovereventInProcess
	 */
	public static void setTakeovereventInProcess(boolean takeovereventInProcess) {

		getInstance().isTakeovereventInProcess = takeovereventInProcess;
	}

}
