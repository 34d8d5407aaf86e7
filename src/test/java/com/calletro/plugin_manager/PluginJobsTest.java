/*
 * Drives PluginManager from JSON plugin configurations built by TestPlugins, then checks the jobs
 * that read its initiated plugins. These are grouping and instantiation by type, the PushManager
 * fan-out to push providers and the PlayerDependencyPluginManager notices to player receivers.
 * They also include the React Native adapter, which downloads or reuses a bundle, builds a view
 * with the SDK's and the plugin's packages, and follows the activity lifecycle. Singletons are
 * reset before each test, and a MockWebServer serves the bundle URL and is shut down afterwards.
 */
package com.calletro.plugin_manager;

import static com.calletro.plugin_manager.TestPlugins.configuration;
import static com.calletro.plugin_manager.TestPlugins.plugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.calletro.TestSupport;
import com.calletro.plugin_manager.dependencyplugin.playerplugin.PlayerDependencyPluginManager;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.reactnative.plugins.APReactNativeAdapter;
import com.calletro.reactnative.utils.BundleRepository;
import com.calletro.reactnative.utils.ReactNativePackagesUtils;
import com.calletro.storage.LocalStorage;
import com.calletro.zapp.model.APAppMetaData;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

    /**
     * Class names placed into configurations, so the plugins the manager creates are these
     * recording classes.
     */
    private static final String PUSH = TestPlugins.RecordingPushProvider.class.getName();
    private static final String RECEIVER = TestPlugins.RecordingPlayerReceiver.class.getName();
    private final Context context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Resetting the singletons keeps plugins and stored values from earlier tests out of this
        // one.
        TestSupport.resetSingletons();
        server = new MockWebServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Throws NullPointerException for an identifier with no initiated plugin, since
     * getInitiatedPlugin then returns null; tests call it only for identifiers they expect to
     * exist.
     */
    private Object instanceOf(String identifier) {
        return PluginManager.getInstance().getInitiatedPlugin(identifier).instance;
    }

    @Test
    public void configurationGivesPluginsByTypeAndTheirInstances() {
        PluginManager manager = PluginManager.getInstance();
        // Five entries: a push provider, a ui_component with no class, a general plugin whose
        // class is missing, an unknown type, and a bare number.
        manager.setRemotePluginConfiguration(configuration(
                plugin("push_provider", "push", PUSH, "{\"type\":\"FIREBASE\"}"),
                plugin("ui_component", "screen", null, "{}"),
                plugin("general", "missing", "com.example.Missing", "{}"),
                plugin("no_such_type", "odd", PUSH, "{}"),
                "42"));

        // Only three types are grouped: push, ui_component and general; the unknown type and the
        // number add none.
        assertEquals(3, manager.pluginsMap.size());
        PluginManager.InitiatedPlugin push = manager.getInitiatedPlugins(Plugin.Type.PUSH).get(0);
        assertTrue(push.instance instanceof TestPlugins.RecordingPushProvider);
        assertEquals("FIREBASE", push.configuration.get("type"));

        APReactNativeAdapter adapter = (APReactNativeAdapter) instanceOf("screen");
        // A ui_component without a class still gets an instance, an APReactNativeAdapter that
        // holds the same Plugin object pluginsMap lists.
        assertSame(manager.pluginsMap.get(Plugin.Type.UI_COMPONENT).get(0), adapter.getPlugin());

        assertEquals(1, manager.pluginsMap.get(Plugin.Type.GENERAL).size());
        // The general plugin stays listed in pluginsMap even though its class is missing, but it
        // has no initiated instance.
        assertNull(manager.getInitiatedPlugin("missing"));
        // The entry with an unknown type gets no instance even though its class exists.
        assertNull(manager.getInitiatedPlugin("odd"));
        assertTrue(manager.getInitiatedPlugins(Plugin.Type.ANALYTICS).isEmpty());
    }

    @Test
    public void pushManagerDrivesTheProvidersOfEachType() {
        // Four push entries: two recording providers of different types, one whose setPluginParams
        // throws, and one class that is not a PushContract. The expected call lists show the last
        // two are skipped without stopping the others.
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("push_provider", "firebase", PUSH, "{\"type\":\"FIREBASE\"}"),
                plugin("push_provider", "other", PUSH, "{\"type\":\"OTHER\"}"),
                plugin("push_provider", "broken", TestPlugins.BrokenPushProvider.class.getName(), "{}"),
                plugin("push_provider", "not-push", "java.util.ArrayList", "{}")));
        TestPlugins.RecordingPushProvider firebase = (TestPlugins.RecordingPushProvider) instanceOf("firebase");
        TestPlugins.RecordingPushProvider other = (TestPlugins.RecordingPushProvider) instanceOf("other");
        List<String> results = new ArrayList<>();

        // The order matters. Init sends init and then the current enabled state (true here),
        // register passes the id to every provider, and setPushEnabled sends the new state to
        // every provider.
        PushManager.initPushProviders(context);
        PushManager.registerPushProviders(context, "reg-1");
        PushManager.setPushEnabled(context, false);
        // Tag calls reach only providers of the given type: FIREBASE gets add and remove, while
        // OTHER is only asked for its tag list and answers [news].
        PushManager.addTagToPlugins(context, PushPluginsType.FIREBASE, Collections.singletonList("sport"),
                (ok, tags) -> results.add("added " + tags));
        PushManager.removeTagToPlugins(context, PushPluginsType.FIREBASE, Collections.singletonList("sport"),
                (ok, tags) -> results.add("removed " + tags));
        PushManager.getPluginTagList(context, PushPluginsType.OTHER, (ok, tags) -> results.add("loaded " + tags));

        assertEquals(Arrays.asList("init", "enabled true", "register reg-1", "enabled false", "add [sport]", "remove [sport]"), firebase.calls);
        assertEquals(Arrays.asList("init", "enabled true", "register reg-1", "enabled false"), other.calls);
        assertEquals(Arrays.asList("added [sport]", "removed [sport]", "loaded [news]"), results);
        assertFalse(PushManager.getPushEnabled());
        // The enabled flag is also stored as text in LocalStorage under
        // PUSH_NOTIFICATIONS_ENABLED_KEY.
        assertEquals("false", LocalStorage.INSTANCE.get(PushManager.PUSH_NOTIFICATIONS_ENABLED_KEY));

        // A second init replays the stored false to the providers, so the setting survives
        // re-initialisation.
        PushManager.initPushProviders(context);
        assertEquals("enabled false", firebase.calls.get(firebase.calls.size() - 1));
        assertSame(other, PushManager.getProvider("OTHER"));
        // A type with no configured provider gives null.
        assertNull(PushManager.getProvider("URBAN_AIRSHIP"));
    }

    @Test
    public void getProviderLoadsTheProvidersWhenNothingElseHas() {
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("push_provider", "firebase", PUSH, "{\"type\":\"FIREBASE\"}")));
        // No earlier PushManager call loaded the providers, so getProvider has to load them itself
        // to return the configured instance.
        assertSame(instanceOf("firebase"), PushManager.getProvider("FIREBASE"));
    }

    @Test
    public void playerReceiversHearOfThePlayersLife() {
        // The ArrayList bystander is a general plugin that is not a PlayerReceiverPlugin, so the
        // player manager has to pass it over.
        PluginManager.getInstance().setRemotePluginConfiguration(configuration(
                plugin("general", "receiver", RECEIVER, "{}"),
                plugin("general", "bystander", "java.util.ArrayList", "{}")));
        TestPlugins.RecordingPlayerReceiver receiver = (TestPlugins.RecordingPlayerReceiver) instanceOf("receiver");
        TestPlugins.Player player = new TestPlugins.Player();
        List<Boolean> completions = new ArrayList<>();

        PlayerDependencyPluginManager.INSTANCE.playerDidCreate(player);
        PlayerDependencyPluginManager.INSTANCE.playerProgressUpdate(player, 5, 60);
        // The receiver answers false, and that answer is what reaches the completion list.
        PlayerDependencyPluginManager.INSTANCE.playerDidFinishPlayItem(player, completions::add);
        PlayerDependencyPluginManager.INSTANCE.playerDidDismiss(player);
        // After dismiss, progress 6/60 is not recorded, so a dismissed player no longer notifies
        // receivers.
        PlayerDependencyPluginManager.INSTANCE.playerProgressUpdate(player, 6, 60);

        assertEquals(Arrays.asList("create", "progress 5/60", "finish", "dismiss"), receiver.calls);
        assertEquals(Collections.singletonList(false), completions);
    }

    @Test
    public void playerWithoutReceiversFinishesItemsAtOnce() {
        TestPlugins.Player player = new TestPlugins.Player();
        List<Boolean> completions = new ArrayList<>();
        PlayerDependencyPluginManager.INSTANCE.playerDidCreate(player);
        PlayerDependencyPluginManager.INSTANCE.playerDidFinishPlayItem(player, completions::add);
        assertEquals(Collections.singletonList(true), completions);
    }

    /**
     * The fields the test polls through waitFor are volatile, so values written by the loading
     * code are visible to the polling thread.
     */
    private static class ViewListener implements ReactNativeBasePlugin.ReactViewLoaderListener {
        final List<String> events = new ArrayList<>();
        volatile ReactNativeViewController controller;
        volatile Exception error;
        volatile boolean onMainThread;
        Activity screen;

        @Override public void onLoadStart() { events.add("start"); }
        @Override public void onLoadCanceled() { events.add("canceled"); }
        @Override public void onError(Exception e) { error = e; }

        /** Adds the view to the screen's content, as an app does. */
        @Override public void onLoadFinished(ReactNativeViewController c) {
            // Recorded so the test can check that the finished view is handed over on the main
            // looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            if (screen != null) {
                screen.addContentView(c.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            controller = c;
        }
    }

    private APReactNativeAdapter configureScreen() {
        // Two package names: the first carries a trailing space and the second names no class. The
        // collection test shows both names are listed, but only the real class becomes a package
        // instance, despite the space.
        PluginManager.getInstance().setRemotePluginConfiguration("[{\"plugin\":{\"api\":{\"react_packages\":[\""
                + TestPlugins.PluginPackage.class.getName() + " \",\"com.example.MissingPackage\"]},"
                + "\"type\":\"ui_component\",\"identifier\":\"screen\",\"react_native\":true,"
                + "\"react_bundle_url\":{\"android\":\"" + server.url("/screen.bundle") + "\"}},\"configuration_json\":{}}]");
        return (APReactNativeAdapter) instanceOf("screen");
    }

    /**
     * localBundle decides whether a saved copy of the bundle may be used instead of downloading
     * it.
     */
    private ReactNativePluginProps props(Activity activity, ViewListener listener, boolean localBundle) {
        return new ReactNativePluginProps.ReactNativePluginPropsBuilder(activity)
                .setBundleURL(server.url("/screen.bundle").toString())
                .setModuleName("Screen")
                .setExtraProps("{\"from\":\"test\"}")
                .setShouldLoadLocalBundle(localBundle)
                .setListener(listener)
                .build();
    }

    @Test
    public void adapterLoadsTheBundleAndRunsTheModuleWithItsPackages() {
        // One queued response serves the single bundle download.
        server.enqueue(new MockResponse().setBody("/* screen */"));
        APReactNativeAdapter adapter = configureScreen();
        ActivityController<Activity> activityController = Robolectric.buildActivity(Activity.class).setup();
        ViewListener listener = new ViewListener();
        listener.screen = activityController.get();
        // The application's lifecycle callback list is read by reflection, so its size can be
        // compared after destroy.
        List<?> lifecycleCallbacks = ReflectionHelpers.getField(activityController.get().getApplication(), "mActivityLifecycleCallbacks");
        int registered = lifecycleCallbacks.size();

        adapter.loadReactNativeView(props(activityController.get(), listener, false));
        TestSupport.waitFor(() -> listener.controller != null || listener.error != null);

        assertTrue(listener.onMainThread);
        ReactRootView view = (ReactRootView) listener.controller.getView();
        // onLoadFinished added the view to the content frame, which is therefore the view's
        // parent.
        assertSame(activityController.get().findViewById(android.R.id.content), view.getParent());
        assertEquals("Screen", view.getJSModuleName());
        // The extra props string arrives as extra_props, with a generated uuid added beside it.
        assertEquals("{\"from\":\"test\"}", view.getAppProperties().getString("extra_props"));
        assertNotNull(view.getAppProperties().getString("uuid"));
        ReactInstanceManager manager = view.getReactInstanceManager();
        ReactContext reactContext = manager.getCurrentReactContext();
        // Seven native modules must exist: the SDK's bridges, plus PluginModule from the package
        // named in the plugin configuration.
        for (String module : Arrays.asList("AppDataProvider", "APReactNativeOrientationBridge", "AnalyticsBridge",
                "LocalStorage", "SessionStorage", "ZappPlugin", "PluginModule")) {
            assertNotNull(module, reactContext.getNativeModule(module));
        }
        assertSame(activityController.get(), reactContext.getCurrentActivity());
        // The downloaded bundle is saved under its URL for later local loads.
        assertTrue(new BundleRepository(context).isReactNativeBundleSaved(server.url("/screen.bundle").toString()));

        // The React instance follows the activity: pause takes it to before-resume, resume back to
        // resumed, and destroy to before-create.
        activityController.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        activityController.resume();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        activityController.pause().stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, manager.getLifecycleState());
        // The count matches the one taken before loading, so the lifecycle callback the adapter
        // registered is removed on destroy.
        assertEquals(registered, lifecycleCallbacks.size());
    }

    @Test
    public void adapterUsesACachedBundleAndReachesTheViewsDevOptions() throws Exception {
        APReactNativeAdapter adapter = configureScreen();
        // The bundle is stored under the file name mapped from its URL, so a local load can find
        // it without a request.
        new BundleRepository(context).saveBundle(new BundleRepository(context).mapToFileName(server.url("/screen.bundle").toString()), "cached");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewListener listener = new ViewListener();

        adapter.loadReactNativeView(props(activity, listener, true));
        TestSupport.waitFor(() -> listener.controller != null);
        adapter.showDevOptions();

        // No request reached the server, so the cached copy was used.
        assertEquals(0, server.getRequestCount());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void failedDownloadIsReportedAndDestroyCancelsTheLoad() {
        // A 500 response makes the bundle download fail.
        server.enqueue(new MockResponse().setResponseCode(500));
        APReactNativeAdapter adapter = configureScreen();
        ViewListener listener = new ViewListener();

        adapter.loadReactNativeView(props(Robolectric.buildActivity(Activity.class).setup().get(), listener, false));
        // Destroy runs right after the load starts, before the failed download returns. The
        // listener then gets both the cancel event and the error, and no controller.
        adapter.destroyReactView();
        TestSupport.waitFor(() -> listener.error != null);

        assertTrue(listener.error.getMessage().contains("Could not download the bundle"));
        assertTrue(listener.events.contains("canceled"));
        assertNull(listener.controller);
    }

    @Test
    public void bundleRepositoryCachesTheBundlesOfAllReactNativePlugins() {
        server.enqueue(new MockResponse().setBody("/* screen */"));
        configureScreen();
        BundleRepository repository = new BundleRepository(context);

        // The single React Native plugin in the configuration has its bundle downloaded exactly
        // once.
        repository.fetchAllReactNativeBundles();
        TestSupport.waitFor(() -> repository.isReactNativeBundleSaved(server.url("/screen.bundle").toString()));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void packagesNamedByReactNativePluginsAreCollected() {
        configureScreen();
        ReactNativePackagesUtils utils = new ReactNativePackagesUtils();
        // Before inject the utility has no PluginManager to read, so no names are collected.
        assertTrue(utils.getAllReactNativePackageNames().isEmpty());

        utils.inject(PluginManager.getInstance());
        // Both react_packages names are collected, but only one becomes a package, because the
        // missing class is skipped.
        assertEquals(2, utils.getAllReactNativePackageNames().size());
        assertEquals(1, utils.getPackagesFromPluginConfiguration().size());
        assertTrue(utils.getPackagesFromPluginConfiguration().get(0) instanceof TestPlugins.PluginPackage);
    }

    @Test
    public void bundleUrlIsBuiltOnTheZappHost() {
        // Traced: host assets.example and bundle name home give the URL below; an empty name gives
        // null.
        APAppMetaData.setHost("assets.example");
        assertEquals("https://assets.example/zapp/react-native-bundles/home/android/index.android.bundle",
                ReactNativeBasePlugin.getBundleURL("home"));
        assertNull(ReactNativeBasePlugin.getBundleURL(""));
    }
}
