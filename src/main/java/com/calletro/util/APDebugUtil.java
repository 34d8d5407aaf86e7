/*
 * Debug helpers gated by the build's BuildConfig.DEBUG flag, read by reflection, and by a "member"
 * preference that can only be switched on in debug builds. In member mode, analytics calls become
 * a text report that names the provider classes declaring the called method; the report is logged,
 * or shown as a toast and copied to the clipboard. On a debug build, OnApplicationLoaded can
 * install a crash handler that opens a mail draft with the stack trace and device data before
 * passing the crash on. Server-type values are copied between AppData properties and preferences.
 */
package com.calletro.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.calletro.analytics.AnalyticsAgentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @file APDebugUtil.java
 *
 * Util for debug functionality.
 */
public class APDebugUtil {
	private static final String TAG = APDebugUtil.class.getSimpleName();
	// Properties keys
	private static final String IGNORE_EXCEPTION_HANDLER = "ignore_exception_handler";
	private static final String IGNORE_MANIFEST_CHECKER = "ignore_manifest_checker";
	public static final String THIRD_PARTY_SERVER_KEY = "third_party_server_key";
	public static final String SHOW_DEBUG_DIALOG = "show_debug_dialog";
	public static final String ENABLE_MAILING_EXCEPTIONS = "enable_mailing_exceptions";
	public static final String ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE = "enable_rn_local_bundle";
	public static final String LOCAL_DATASOURCE_URL = "local_datasource_url";
	private static final String CALLETRO_MEMBER = "calletro_member";

	/**
	 * Handle debug stuff.
	 * 
	 * @param context Application context.
	 */
	public static void OnApplicationLoaded(Context context) {
		// The manifest checker flag is read, but no manifest check is run
		AppData.getBooleanProperty(IGNORE_MANIFEST_CHECKER);

		// The handler is installed unless the property parses as "true", so a missing or blank
		// value installs it. setDefaultUncaughtExceptionHandler adds its own debug-mode and
		// preference checks.
		if (AppData.getBooleanProperty(IGNORE_EXCEPTION_HANDLER) == false) {
			APDebugUtil.setDefaultUncaughtExceptionHandler();
		}
	}

	
	public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes type,List providers,String property,String funcName) {
		
		// getAnalyticsEventData returns null when member mode is off, so non-members get no
		// printed message.
		String message = APDebugUtil.getAnalyticsEventData(type, providers, property, funcName, null);
		
		if(StringUtil.isNotEmpty(message)){
			APDebugUtil.printMessage(message);
		}
	}
	
	public static void displayAnalyticsEventData(AnalyticsAgentUtil.DataTypes type,List providers,String property,String funcName,Map<String, String> data) {
		
		String message = APDebugUtil.getAnalyticsEventData(type, providers, property, funcName, data);
		
		if(StringUtil.isNotEmpty(message)){
			APDebugUtil.printMessage(message);
		}
	}
	
	/**
	 * Returns null unless member mode is on. Otherwise the report holds the data type, the
	 * property value, each data entry (a null value is written as "null") and the providers
	 * section.
	 */
	public static String getAnalyticsEventData(AnalyticsAgentUtil.DataTypes type,List providers,String property,String funcName, Map<String, String> data){
		String message = null;
		
		if(APDebugUtil.isCalletroMember()){
			String typeMsg = "Data type: " + type.toString() + "\n";
			
			String propertyData = "Data value: " + property + "\n";
			
			StringBuilder docMsg = new StringBuilder();
			
			docMsg.append("Data property\n");
			
			if(data != null){
				for (Map.Entry<String, String> entry : data.entrySet()) {
					if(entry.getValue() != null){
						docMsg.append("key").append(entry.getKey()).append(entry.getValue()).append("\n");
					}
					else{
						docMsg.append("key").append(entry.getKey()).append("null").append("\n");
					}
				}
			}
			
			StringBuilder supportProviders = new StringBuilder();
			
			supportProviders.append("Providers:\n");
			
			if(providers != null){
				// Keyed by simple class name, so several instances of one provider class appear
				// once, in hash order.
				Set<String> selectedProvider = new HashSet<String>();
				
				// A provider is listed when its own class declares a method named funcName.
				// getDeclaredMethods does not see inherited methods, and a null funcName matches
				// nothing.
				for (Object object : providers) {
					try{
						Method[] functions = object.getClass().getDeclaredMethods();
						
						for (Method method : functions) {
							if(method.getName().equals(funcName)){
								selectedProvider.add(object.getClass().getSimpleName());
							}
						}
					}catch(Exception ex){
						// A failure for one provider is logged, and the loop moves on to the next.
						APLogger.debug(TAG, "fail to find providers\n");
					}
				}
				
				for (String string : selectedProvider) {
					supportProviders.append(string);
					supportProviders.append(" , ");
				}
				
				if(!selectedProvider.isEmpty()){
					APLogger.debug(TAG,"for func="+funcName+"support providers="+supportProviders);
				}
				else{
					APLogger.debug(TAG, "no support providers for func="+funcName);
				}
			}
			else{
				APLogger.debug(TAG, "the analytics providers never init");
			}
			
			message = typeMsg + propertyData + docMsg +supportProviders;
		}
		
		return message;
	}
	
	/**
	 * Returns true if code is in debug mode
	 * @return
	 */
	public static boolean getIsInDebugMode() {
		boolean isDebugMode = false;
		try {
			// BuildConfig is looked up in the application package. If the class or its public
			// static DEBUG field is missing or cannot be read, the exception is swallowed and the
			// result is false.
			Class<?> clazz = Class.forName(OSUtil.getPackageName() + ".BuildConfig");
			Field field = clazz.getField("DEBUG");
			isDebugMode = field.getBoolean(null);
		} catch (Exception e) { /* DO NOTHING */
		}
		return isDebugMode;

	}
	
	public static HashMap<String, Integer> getPropertiesServerData(){
		HashMap<String, Integer> data = new HashMap<String, Integer>(3);
		
		String serverType = AppData.getProperty("server_type");
		String starServerType = AppData.getProperty("stars_server_type");
		// A missing, empty or non-numeric value falls back to 1; for example "3" gives 3 and "abc"
		// gives 1.
		data.put("server_type", (StringUtil.isEmpty(serverType) || !StringUtil.isANumber(serverType)) ? 1 : Integer.parseInt(serverType));
		data.put("stars_server_type", (StringUtil.isEmpty(starServerType) || !StringUtil.isANumber(starServerType)) ? 1 : Integer.parseInt(starServerType));
		
		return data;
	}
	
	/**
	 * Checks if the app is running in member mode
	 * @return true if working in that mode
	 */
	public static boolean isCalletroMember() {
		// Defaults to false until setCalletroMember stores true.
		return PreferenceUtil.getInstance().getBooleanPref(CALLETRO_MEMBER, false);
	}
	
	
	public static void logAnalyticsEventData(AnalyticsAgentUtil.DataTypes type,List providers,String property,String funcName) {
		
		String message = APDebugUtil.getAnalyticsEventData(type, providers, property, funcName, null);
		
		if(StringUtil.isNotEmpty(message)){
			APLogger.debug(TAG, message);
		}
	}
	
	public static void logAnalyticsEventData(AnalyticsAgentUtil.DataTypes type,List providers,String property,String funcName,Map<String, String> data) {
		
		String message = APDebugUtil.getAnalyticsEventData(type, providers, property, funcName, data);
		
		if(StringUtil.isNotEmpty(message)){
			APLogger.debug(TAG, message);
		}
	}
	
	public static void printMessage(String message){
		if(APDebugUtil.isCalletroMember()){
			// Only members get the clipboard copy and the long toast; the message is logged for
			// everyone below.
			ClipboardManager clipboardManager = (ClipboardManager) AppContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
			
			ClipData clipData = ClipData.newPlainText("properties copied", message);
			
			clipboardManager.setPrimaryClip(clipData);
			
			Toast.makeText(AppContext.get(), message, Toast.LENGTH_LONG).show();
		}
		
		APLogger.debug(TAG, message);
	}
	
	/**
	 * Sets the app to be running in member mode
	 */
	public static void setCalletroMember() {
		// Member mode can only be switched on in a debug build; in other builds this call does
		// nothing.
		if (APDebugUtil.getIsInDebugMode()) {
			PreferenceUtil.getInstance().setBooleanPref(CALLETRO_MEMBER, true);
		}
	}
	
	/**
	 * Sets a default exception handler, to catch all unhandled exceptions.
	 * Remember to set "ignore_exception_handler" in your properties file (to true), to ignore this handler.
	 */
	private static void setDefaultUncaughtExceptionHandler() {
		// The mail preference defaults to true, so in a debug build the handler is installed
		// unless that preference was turned off.
		final boolean enableMailExceptions = PreferenceUtil.getInstance().getBooleanPref(ENABLE_MAILING_EXCEPTIONS, true);
		if (APDebugUtil.getIsInDebugMode() && enableMailExceptions) {
			// The previous default handler is kept so the crash can be passed on after the mail
			// draft is prepared.
			final Thread.UncaughtExceptionHandler originalUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					
					
					StringBuilder log = new StringBuilder();
					
					  try {
					    // "logcat -d" dumps the current log buffer and exits, so the read loop
					    // ends at end of stream.
					    Process process = Runtime.getRuntime().exec("logcat -d");  
					    BufferedReader bufferedReader = new BufferedReader(   
					    		new InputStreamReader(process.getInputStream()));  
					
					    String line;  
					    while ((line = bufferedReader.readLine()) != null) {  
					      log.append(line).append("\n");
					    }  

					    StringWriter stackTrace = new StringWriter();
					  
					    PrintWriter error = new PrintWriter(stackTrace);
					  
					    ex.printStackTrace(error);
					  
					    // capture error
					  
					    String errMessage = stackTrace.toString();
					  
					    Context ctx = AppContext.get();
					  
					    // The recipient comes from the "debug_mail_address" string resource. The
					    // mail body is the stack trace followed by device data.
					    String toAddress = ctx.getResources().getString(OSUtil.getStringResourceIdentifier("debug_mail_address"));
					    errMessage += "\n"+OSUtil.getDeviceData(ctx);
					    OSUtil.launchMail(ctx, new String[] {toAddress}, "crash log - " + OSUtil.getPackageName(), errMessage, false);
					  
					    Log.e("TestApplication", "Uncaught exception is: " + log.toString());
					  } catch (IOException e) {  
					    Log.d("TestApplication", e.getMessage());
					  } 
					
					// Handing the crash to the previous handler keeps the platform's normal crash
					// handling after the mail draft.
					originalUncaughtExceptionHandler.uncaughtException(thread, ex);
				}
			});
		}
	}
	
	
	public static void setServerProperties(HashMap<String, Integer> properties) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
		
		// With a null map, the stored preferences (default 1) are pushed into AppData. Otherwise
		// the given map is saved to preferences first, so both stores end with the same values.
		if (properties == null) {
			properties = new HashMap<String, Integer>();
			
			properties.put("server_type", preferenceUtil.getIntPref("server_type", 1));
			properties.put("stars_server_type", preferenceUtil.getIntPref("stars_server_type", 1));
		}
		else {
			preferenceUtil.setIntPref("server_type", properties.get("server_type"));
			preferenceUtil.setIntPref("stars_server_type", properties.get("stars_server_type"));
		}
		
		// Values are stored as decimal strings, so 2 becomes "2", the form getPropertiesServerData
		// parses back.
		AppData.setProperty("server_type", String.valueOf(properties.get("server_type")));
		AppData.setProperty("stars_server_type", String.valueOf(properties.get("stars_server_type")));
	}
	
	/**
	 * Checks if '{@value #ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE}' is set to true.
	 * @return
	 */
	public static boolean shouldLoadReactNativeLocalBundle() {
		return PreferenceUtil.getInstance().getBooleanPref(ENABLE_REACT_NATIVE_LOAD_LOCAL_BUNDLE, false);
	}
}
