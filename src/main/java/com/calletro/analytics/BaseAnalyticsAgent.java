/*
 * Base for analytics agents: it holds injected storage, a case-insensitive blacklist of event
 * names and remote matching parameters, and gives each tracking hook an empty body for agents to
 * override. initializeAnalyticsAgent must run first, because the event methods with bodies read
 * storage and throw on a null field. setParams builds the blacklist that isNotBlacklisted checks
 * and getConfiguration reports; getExtraParameters filters remote properties by the names an event
 * accepts.
 */
package com.calletro.analytics;

import android.app.Activity;
import android.content.Context;

import com.calletro.di.component.ComponentProvider;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.RemotePropertiesUtil;
import com.calletro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class BaseAnalyticsAgent {

    protected static final String BLACKLISTED_EVENTS_KEY = "blacklisted_events";
    protected static final String BLACKLISTED_EVENTS_DELIMITER = ";";

    @Inject
    protected AnalyticsStorage storage;
    /**
     * Null until setParams sees the blacklist key; while null, no event is blacklisted.
     */
    protected Set<String> blackListEvents;
    /**
     * Raw blacklist string exactly as received, kept for getConfiguration.
     */
    protected String originalsListEvents;

    /**
     * getClass returns the runtime type, so this holds the concrete agent's name, not this base
     * class.
     */
    protected String clazz = this.getClass().getName();

    private Map<String, String> getParamsForMatch() {

        // Copying into a TreeMap yields the remote properties in sorted key order.
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.putAll(RemotePropertiesUtil.getParametersForMatching());
        return treeMap;
    }

    public void initializeAnalyticsAgent(Context context) {
        // Injection fills storage through the analytics storage component; the context argument is
        // not used here.
        ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(this);
    }

    public void setParams(Map params) {
        // Without the key, an earlier blacklist stays in place; a null params map is ignored.
        if (params != null && params.containsKey(BLACKLISTED_EVENTS_KEY)) {

            originalsListEvents = params.get(BLACKLISTED_EVENTS_KEY).toString();

            String[] eventArray = StringUtil.toArray(originalsListEvents, BLACKLISTED_EVENTS_DELIMITER);
            // Entries are lowercased and collected in a set, so if StringUtil.toArray yields Play
            // and PLAY they collapse to a single entry play.
            blackListEvents = new HashSet<>(listToLowercase(Arrays.asList(eventArray)));
        }
    }

    public Map<String, String> getConfiguration() {
        Map<String, String> configuration = new HashMap<>();
        // Reports the original string, not the lowercased set.
        if (StringUtil.isNotEmpty(originalsListEvents)) {
            configuration.put(BLACKLISTED_EVENTS_KEY, originalsListEvents);
        }
        return configuration;
    }

    /**
     * This and the other empty hooks do nothing here, so calling one on an agent that does not
     * override it has no effect.
     */
    public void analyticsSwitch(boolean status) {
    }

    public void startTrackingSession(Context context) {
    }

    public void createTracking(Context context) {
    }

    public void generalPlayerInfoEvent(Map<String, String> dataMap) {

        if (dataMap == null) {
            dataMap = new TreeMap<>();
        }

        try {
            // Default properties from storage overwrite same-named keys in the map; on a
            // JSONException the trace is printed and the map keeps what it had.
            dataMap.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void resumeTracking(Context context) {
    }

    public void pauseTracking(Context context) {
    }

    public void stopTrackingSession(Context context) {
    }

    public void flushEvents(Context context) {
    }

    public void logVideoEvent(String eventName, TreeMap<String, String> eventDataTreeMap) {
    }

    public void sendUserID(String userId) {
    }

    public void sendStandardProperties(JSONObject properties) {
    }

    public void sendUserProperties(JSONObject userProperties) throws JSONException {
    }

    protected Map<String, String> getExtraParameters(Set<String> eventParameters) {

        TreeMap<String, String> resultMap = new TreeMap<>();

        Map<String, String> mapParamsForMatch = getParamsForMatch();

        for (String key : mapParamsForMatch.keySet()) {
            // Keeps only the remote entries whose key the event accepts: remote {a=1, b=2} with
            // event keys {b, c} gives {b=2}, and null event keys give an empty map.
            if (eventParameters != null && eventParameters.contains(key)) {

                resultMap.put(key, mapParamsForMatch.get(key));
            }

        }
        return resultMap;
    }

    public void logPauseEvent(long playheadPosition) {
    }

    public void logResumeButtonPressed() {
    }

    public void logPauseButtonPressed() {
    }

    public void logFullscreenPressed(int currentState) {
    }

    public void logPlayerEnterBackground() {
    }

    public void logEvent(String eventName) {
    }

    public void startTimedEvent(String event) {
    }

    public void endTimedEvent(String event) {
    }

    public void handlePlayerError(String error) {
    }

    public void setScreenView(Activity activity, String screenName) {
    }

    public void trackCampaignParamsFromUrl(String url) {
    }

    public void startTimedEvent(String eventName, TreeMap<String, String> timedEventDataTreeMap) {

        if (timedEventDataTreeMap == null) {
            timedEventDataTreeMap = new TreeMap<>();
        }

        try {
            timedEventDataTreeMap.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void endTimedEvent(String eventName, TreeMap<String, String> timedEventDataTreeMap) {

        // Unlike the other merging methods, a null map is not replaced here, so the caller must
        // pass one.
        try {
            timedEventDataTreeMap.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void logEvent(String event, TreeMap<String, String> eventDataTreeMap) {

        if (eventDataTreeMap == null) {
            eventDataTreeMap = new TreeMap<>();
        }

        try {
            eventDataTreeMap.putAll(storage.getDefaultMapProperties());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void logBufferingStartEvent() {
    }

    public void logBufferingEndEvent() {
    }

    public void logSeekStartEvent(final long playheadStartPosition) {
    }

    public void logSeekEndEvent(final int playheadPosition) {
    }

    public void logPlayEvent(final long currentPosition) {
    }

    public void logVideoEndEvent(long currentPosition) {
    }

    public void logStopEvent(long currentPosition) {

    }

    public void logRealTimeInteractionEvent(String event) {
    }

    public void logRealTimeInteractionEvent(String event, Map<String, String> eventDataHashMap) {
    }

    public boolean isNotBlacklisted(String event) {
        // True when there is no blacklist, when StringUtil reports the event empty, or when its
        // lowercase form is absent: with blacklist {play}, PLAY gives false and Stop gives true.
        return blackListEvents == null || !StringUtil.isNotEmpty(event) || !blackListEvents.contains(event.toLowerCase());
    }

    List<String> listToLowercase(List<String> items) {
        List<String> lowercaseList = new ArrayList<>();

        for (String item : items) {
            // toLowerCase uses the default locale, the same lowercasing that isNotBlacklisted
            // applies.
            lowercaseList.add(item.toLowerCase());
        }

        return lowercaseList;
    }
}
