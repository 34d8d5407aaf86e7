/*
 * Fans analytics calls out to the agents of the ANALYTICS plugins that PluginManager has
 * instantiated. Each public method gets the current agents from the lazily built singleton,
 * initializing any agent seen for the first time. It logs the call through APDebugUtil and then
 * hands the data to each agent. Events skip agents that blacklist their name, while property sends
 * reach every agent. The singleton's AnalyticsStorage is injected when the singleton is created,
 * and its enabled flag is read on every call, so switching analytics off stops delivery at once.
 */
package com.calletro.analytics;

import com.calletro.di.component.ComponentProvider;
import com.calletro.plugin_manager.Plugin;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APDebugUtil;
import com.calletro.util.APLogger;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands analytics events and properties to the agent of every ANALYTICS plugin.
 */
public class AnalyticsAgentUtil {

    private static final String TAG = AnalyticsAgentUtil.class.getSimpleName();

    /**
     * The kind of call, given to APDebugUtil together with the agent list when a call is logged.
     */
    public enum DataTypes {
        EVENT,
        TIMED_EVENT,
        END_TIMED_EVENT,
        USER_PROPERTIES,
        STANDARD_PROPERTIES
    }

    private static AnalyticsAgentUtil instance;

    @Inject
    AnalyticsStorage analyticsStorage;

    /**
     * Remembers which agent instances have been set up. The keys are weak, so agents from a
     * replaced plugin configuration can be collected, and the new configuration's instances are
     * set up afresh.
     */
    private final Set<BaseAnalyticsAgent> initializedAgents = Collections.newSetFromMap(new WeakHashMap<>());

    private static synchronized AnalyticsAgentUtil getInstance() {
        if (instance == null) {
            instance = new AnalyticsAgentUtil();
            // Injection happens inside the synchronized creation, so no caller gets the instance
            // before analyticsStorage is set.
            ComponentProvider.getInstance().getAnalyticsStorageComponent().inject(instance);
        }
        return instance;
    }

    /**
     * The agents of the ANALYTICS plugins; none while analytics is switched off. An agent gets its
     * plugin configuration and is initialized before it is first handed anything.
     */
    private synchronized List<BaseAnalyticsAgent> getAgents() {
        List<BaseAnalyticsAgent> agents = new ArrayList<>();
        // Checked before any agent is touched, so while analytics is off no agent is initialized
        // either.
        if (!analyticsStorage.getAnalyticsEnabled()) {
            return agents;
        }
        // getInitiatedPlugins returns a copy, so a configuration swapped in meanwhile does not
        // disturb the loop.
        for (PluginManager.InitiatedPlugin plugin : PluginManager.getInstance().getInitiatedPlugins(Plugin.Type.ANALYTICS)) {
            if (plugin.instance instanceof BaseAnalyticsAgent) {
                BaseAnalyticsAgent agent = (BaseAnalyticsAgent) plugin.instance;
                // add is true only the first time an instance is seen, so setParams followed by
                // initializeAnalyticsAgent runs once per agent, in that order.
                if (initializedAgents.add(agent)) {
                    agent.setParams(plugin.configuration);
                    agent.initializeAnalyticsAgent(AppContext.get());
                }
                agents.add(agent);
            }
        }
        return agents;
    }

    /**
     * The agents that don't blacklist the event, after the call is logged for debugging.
     */
    private static List<BaseAnalyticsAgent> getAgentsFor(DataTypes type, String eventName, String funcName, Map<String, String> params) {
        List<BaseAnalyticsAgent> agents = getInstance().getAgents();
        // The log lists every enabled agent, before the blacklist filtering below.
        APDebugUtil.logAnalyticsEventData(type, agents, eventName, funcName, params);
        List<BaseAnalyticsAgent> receivers = new ArrayList<>();
        for (BaseAnalyticsAgent agent : agents) {
            // Each agent decides from the event name alone; the params play no part in the
            // filtering.
            if (agent.isNotBlacklisted(eventName)) {
                receivers.add(agent);
            }
        }
        return receivers;
    }

    private static TreeMap<String, String> toTreeMap(Map<String, String> params) {
        // Each agent gets its own sorted copy, so one agent changing its map cannot reach another
        // agent or the caller. For example {b=2, a=1} becomes {a=1, b=2}, and null becomes an
        // empty map.
        return params != null ? new TreeMap<>(params) : new TreeMap<>();
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        for (BaseAnalyticsAgent agent : getAgentsFor(DataTypes.EVENT, eventName, "logEvent", params)) {
            agent.logEvent(eventName, toTreeMap(params));
        }
    }

    public static void logTimedEvent(String eventName, Map<String, String> params) {
        // The funcName given to the debug log names the agent method that is called, here
        // startTimedEvent.
        for (BaseAnalyticsAgent agent : getAgentsFor(DataTypes.TIMED_EVENT, eventName, "startTimedEvent", params)) {
            agent.startTimedEvent(eventName, toTreeMap(params));
        }
    }

    public static void endTimedEvent(String eventName, Map<String, String> params) {
        for (BaseAnalyticsAgent agent : getAgentsFor(DataTypes.END_TIMED_EVENT, eventName, "endTimedEvent", params)) {
            agent.endTimedEvent(eventName, toTreeMap(params));
        }
    }

    /**
     * Properties go to every enabled agent without a blacklist check, and all of them share the
     * same JSONObject instance.
     */
    public static void sendUserProperties(JSONObject properties) {
        List<BaseAnalyticsAgent> agents = getInstance().getAgents();
        APDebugUtil.logAnalyticsEventData(DataTypes.USER_PROPERTIES, agents, String.valueOf(properties), "sendUserProperties");
        for (BaseAnalyticsAgent agent : agents) {
            // A JSONException from one agent is logged, and the loop goes on to the remaining
            // agents.
            try {
                agent.sendUserProperties(properties);
            } catch (JSONException e) {
                APLogger.error(TAG, "Failed to send user properties", e);
            }
        }
    }

    /**
     * Agents are called in order with no catch, so an unchecked exception from one reaches the
     * caller before later agents are called.
     */
    public static void sendStandartProperties(JSONObject properties) {
        List<BaseAnalyticsAgent> agents = getInstance().getAgents();
        APDebugUtil.logAnalyticsEventData(DataTypes.STANDARD_PROPERTIES, agents, String.valueOf(properties), "sendStandardProperties");
        for (BaseAnalyticsAgent agent : agents) {
            agent.sendStandardProperties(properties);
        }
    }
}
