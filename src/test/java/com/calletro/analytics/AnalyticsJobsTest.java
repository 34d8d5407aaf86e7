/*
 * Robolectric tests of analytics dispatch. setUp loads three analytics plugins: two backed by
 * RecordingAgent and one naming a class that does not exist. It keeps the two live agents, whose
 * recorded call lists the tests compare. The tests cover blacklisting of events by name and the
 * default properties and parameters shared through AnalyticsStorage. They also cover what that
 * storage persists and serializes, the enabled flag that stops dispatch, and the debug text
 * APDebugUtil builds.
 */
package com.calletro.analytics;

import static com.calletro.plugin_manager.TestPlugins.configuration;
import static com.calletro.plugin_manager.TestPlugins.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calletro.TestSupport;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.util.APDebugUtil;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

    private static final String AGENT = RecordingAgent.class.getName();
    private RecordingAgent blacklisting;
    private RecordingAgent plain;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("analytics", "blacklisting", AGENT, "{\"blacklisted_events\":\"Play;PAUSE\"}"),
                plugin("analytics", "plain", AGENT, "{}"),
                plugin("analytics", "gone", "com.example.MissingAgent", "{}")));
        // Agents are fetched by plugin id; the missing class does not stop the other two from
        // starting.
        blacklisting = (RecordingAgent) PluginManager.getInstance().getInitiatedPlugin("blacklisting").instance;
        plain = (RecordingAgent) PluginManager.getInstance().getInitiatedPlugin("plain").instance;
    }

    @Test
    public void eventsReachEveryAgentThatDoesNotBlacklistThem() {
        // The blacklist Play;PAUSE is split on ';' and matched ignoring case: PLAY and pause reach
        // only the plain agent, while watch reaches both.
        AnalyticsAgentUtil.logEvent("PLAY", Collections.singletonMap("id", "7"));
        AnalyticsAgentUtil.logTimedEvent("watch", null);
        AnalyticsAgentUtil.endTimedEvent("pause", null);

        // Every agent records params and then init before its first event.
        assertEquals(Arrays.asList("params", "init", "event PLAY {id=7}", "start watch", "end pause"), plain.calls);
        assertEquals(Arrays.asList("params", "init", "start watch"), blacklisting.calls);
        // The agent's configuration is the plugin's JSON as a string map; {} gives an empty map.
        assertEquals(Collections.singletonMap("blacklisted_events", "Play;PAUSE"), blacklisting.getConfiguration());
        assertTrue(plain.getConfiguration().isEmpty());
    }

    @Test
    public void agentsGetTheDefaultPropertiesAndTheMatchingParameters() throws Exception {
        AnalyticsAgentUtil.logEvent("first", null);
        AnalyticsStorage storage = plain.storage();
        // Both agents hold the same AnalyticsStorage instance.
        assertSame(storage, blacklisting.storage());

        storage.setDefaultProperty(AnalyticsStorage.PLATFORM_KEY, "android");
        AnalyticsAgentUtil.logEvent("view", Collections.singletonMap("a", "1"));

        // The default Platform property is merged into the event's own parameters, and the agent
        // is also sent the default properties as JSON.
        assertEquals("event view {Platform=android, a=1}", plain.calls.get(plain.calls.size() - 1));
        assertTrue(plain.calls.contains("standard {\"Platform\":\"android\"}"));
        // Only requested keys that have a value come back: nothing has none and is left out.
        Map<String, String> extra = plain.extraParameters(new HashSet<>(Arrays.asList("crossDomainAccountsId", "nothing")));
        assertEquals(Collections.singletonMap("crossDomainAccountsId", "demo-account"), extra);
    }

    @Test
    public void storageKeepsPropertiesAndTheEnabledFlagAndSendsProperties() throws Exception {
        AnalyticsAgentUtil.logEvent("first", null);
        AnalyticsStorage storage = plain.storage();

        storage.setUserProperties(new JSONObject().put(AnalyticsStorage.EMAIL_KEY, "a@b.c"));
        storage.setID("first-id");
        storage.setID("second-id");
        // The second setID is ignored, and the first ID stays.
        assertEquals("first-id", storage.getID());
        assertTrue(plain.calls.contains("user {\"Email\":\"a@b.c\"}"));

        // A new AnalyticsStorage reads the user properties back from persistent storage.
        AnalyticsStorage reloaded = new AnalyticsStorage();
        assertEquals("a@b.c", reloaded.getUserProperties().getString(AnalyticsStorage.EMAIL_KEY));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(storage);
        }
        // A Java serialization round trip keeps both the ID and the user properties.
        AnalyticsStorage restored = (AnalyticsStorage) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("first-id", restored.getID());
        assertEquals("a@b.c", restored.getUserProperties().getString(AnalyticsStorage.EMAIL_KEY));

        storage.setAnalyticsEnabled(false);
        // The disabled flag is persisted too, and while it is off an event reaches no agent, so
        // the call list does not grow.
        assertFalse(new AnalyticsStorage().getAnalyticsEnabled());
        int before = plain.calls.size();
        AnalyticsAgentUtil.logEvent("ignored", null);
        assertEquals(before, plain.calls.size());
    }

    @Test
    public void debugDataListsTheAgentsThatImplementTheCallInMemberModeOnly() {
        // Without member mode the debug text is null.
        assertNull(APDebugUtil.getAnalyticsEventData(AnalyticsAgentUtil.DataTypes.EVENT,
                Collections.singletonList(plain), "play", "logEvent", null));

        APDebugUtil.setCalletroMember();
        String message = APDebugUtil.getAnalyticsEventData(AnalyticsAgentUtil.DataTypes.EVENT,
                Collections.singletonList(plain), "play", "logEvent", Collections.singletonMap("k", "v"));
        // In member mode the text names the data type and the agent, and it holds the event's
        // parameter key and value.
        assertTrue(message, message.contains("Data type: EVENT") && message.contains("RecordingAgent") && message.contains("keykv"));
        String none = APDebugUtil.getAnalyticsEventData(AnalyticsAgentUtil.DataTypes.EVENT,
                Collections.singletonList(plain), "play", "logVideoEvent", null);
        // For logVideoEvent the text leaves RecordingAgent out, so an agent is listed only for
        // calls it handles.
        assertFalse(none.contains("RecordingAgent"));
    }
}
