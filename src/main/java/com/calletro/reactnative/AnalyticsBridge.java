/*
 * Each of the three React methods logs the raw params under the "PlayerEvent" tag and flattens
 * them to string values. It then passes the event name and map to the matching AnalyticsAgentUtil
 * call: endTimedEvent, logTimedEvent or logEvent.
 */
package com.calletro.reactnative;

import android.util.Log;

import com.calletro.analytics.AnalyticsAgentUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards analytics events sent from React Native to AnalyticsAgentUtil.
 */
public class AnalyticsBridge extends ReactContextBaseJavaModule {

  public AnalyticsBridge(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Values are converted with toString, so nested maps, arrays and numbers arrive in their Java
   * text form. Null values become the empty string rather than being dropped.
   */
  private Map<String, String> convertToMap(ReadableMap readableMap) {
    Map<String, String> map = new HashMap<>();
    for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
      String value = entry.getValue() != null ? entry.getValue().toString() : "";
      map.put(entry.getKey(), value);
    }
    return map;
  }

  @ReactMethod
  public void endTimedEvent(String log, ReadableMap params) {
    Log.d("PlayerEvent", params.toString());
    AnalyticsAgentUtil.endTimedEvent(log, convertToMap(params));
  }

  @ReactMethod
  public void postTimedEvent(String log, ReadableMap params) {
    Log.d("PlayerEvent", params.toString());
    AnalyticsAgentUtil.logTimedEvent(log, convertToMap(params));
  }

  @ReactMethod
  public void postEvent(String log, ReadableMap params) {
    Log.d("PlayerEvent", params.toString());
    AnalyticsAgentUtil.logEvent(log, convertToMap(params));
  }

  @Override
  public String getName() {
    // Name JavaScript uses to reach this module.
    return "AnalyticsBridge";
  }
}
