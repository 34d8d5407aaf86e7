/*
 * Records each analytics call that reaches an agent as a readable string, in call order, so tests
 * can compare the whole sequence against an expected list. Parameter, init and event calls pass to
 * the base agent first and are then recorded. The timed-event and property calls are only
 * recorded. Two package-private accessors expose the base agent's storage and its extra-parameter
 * lookup to tests in this package.
 */
package com.calletro.analytics;

import android.content.Context;

import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * An app's analytics agent, as the tests' plugin configurations name it; it records what reaches
 * it.
 */
public class RecordingAgent extends BaseAnalyticsAgent {
    /**
     * Every override appends here, so a test reads the exact order, for example params, init, then
     * event tap {n=3.0}.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public void setParams(Map params) {
        super.setParams(params);
        calls.add("params");
    }

    @Override
    public void initializeAnalyticsAgent(Context context) {
        super.initializeAnalyticsAgent(context);
        calls.add("init");
    }

    @Override
    public void logEvent(String event, TreeMap<String, String> data) {
        // The base agent runs before the record is added, so any failure there leaves this call
        // unrecorded.
        super.logEvent(event, data);
        calls.add("event " + event + " " + data);
    }

    /**
     * Unlike logEvent, this does not call super: only the event name is kept, and the data map is
     * not part of the record.
     */
    @Override
    public void startTimedEvent(String event, TreeMap<String, String> data) {
        calls.add("start " + event);
    }

    @Override
    public void endTimedEvent(String event, TreeMap<String, String> data) {
        calls.add("end " + event);
    }

    @Override
    public void sendUserProperties(JSONObject properties) {
        calls.add("user " + properties);
    }

    @Override
    public void sendStandardProperties(JSONObject properties) {
        calls.add("standard " + properties);
    }

    AnalyticsStorage storage() {
        return storage;
    }

    /**
     * Hands the given names to the base agent's getExtraParameters and returns its map unchanged.
     */
    Map<String, String> extraParameters(Set<String> names) {
        return getExtraParameters(names);
    }
}
