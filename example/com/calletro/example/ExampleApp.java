/*
 * Runs the SDK end to end from a plain main method. main hands the class to JUnitCore, which runs
 * run under RobolectricTestRunner, so the manifest's application is already created when run
 * begins. run starts an HTTP server on a free local port that answers every path with a short text
 * body. It points a React Native plugin's bundle URL and the login URL at that server and then
 * goes through four numbered steps, printing what each one returns. The finally block stops the
 * server whichever step fails.
 */
package com.calletro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calletro.adobe.login.R;
import com.calletro.adobe.login.webview.LoginProviderActivity;
import com.calletro.identityservice.UUIDUtil;
import com.calletro.plugin_manager.PluginManager;
import com.calletro.plugin_manager.reactnative.ReactNativeBasePlugin;
import com.calletro.plugin_manager.reactnative.ReactNativePluginProps;
import com.calletro.plugin_manager.reactnative.ReactNativeViewController;
import com.calletro.util.AppData;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The host's part, as an app plays it: Robolectric (Android on this machine) starts the app from
 * its manifest, then the example loads a plugin configuration, opens a React Native plugin view
 * whose bundle comes from a server on this machine, and opens the Adobe login screen, printing
 * what each step gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    public static void main(String[] args) {
        // JUnitCore collects failures in the Result instead of throwing them, so the outcome has
        // to be read back from it.
        Result result = new JUnitCore().run(ExampleApp.class);
        result.getFailures().forEach(failure -> System.out.println("FAILED: " + failure.getTrace()));
        // The exit status is 0 only when every test passed, so a calling script can check the run
        // by its status alone.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into host below; a backlog
        // of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets the same one-line JavaScript comment naming that path, e.g. "//
            // React Native bundle for /bundles/home/index.android.bundle".
            byte[] body = ("// React Native bundle for " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of the encoded body, which is why the text is
            // encoded before the headers are sent.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        try {
            System.out.println("1. App started: account " + AppData.getCrossDomainAccountId() + ", uuid " + UUIDUtil.getUUID());

            String bundleUrl = "http://" + host + "/bundles/home/index.android.bundle";
            // The first entry is a React Native ui_component with identifier home, its bundle URL
            // and a configuration title of Welcome. The second entry's type string names no plugin
            // type, and step 2 prints the type keys so the parser's handling of it shows.
            PluginManager.getInstance().setRemotePluginConfiguration("["
                    + "{\"plugin\":{\"api\":{},\"type\":\"ui_component\",\"identifier\":\"home\",\"name\":\"Home\","
                    + "\"react_native\":true,\"react_bundle_url\":\"" + bundleUrl + "\"},\"configuration_json\":{\"title\":\"Welcome\"}},"
                    + "{\"plugin\":{\"api\":{},\"type\":\"no_such_type\",\"identifier\":\"odd\"},\"configuration_json\":{}}]");
            // getInitiatedPlugin returns null when no instance of home could be made;
            // home.instance in the next statement would then throw and fail the run.
            PluginManager.InitiatedPlugin home = PluginManager.getInstance().getInitiatedPlugin("home");
            System.out.println("2. Plugin configuration: types " + PluginManager.getInstance().pluginsMap.keySet()
                    + ", 'home' is " + home.instance.getClass().getSimpleName() + " with " + home.configuration);

            // A plain Activity gives the React view a window to attach to; setup drives it to the
            // resumed, visible state.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Holds whichever comes first, the controller or the error; null means the load has
            // not reported yet.
            AtomicReference<Object> outcome = new AtomicReference<>();
            ((ReactNativeBasePlugin) home.instance).loadReactNativeView(
                    new ReactNativePluginProps.ReactNativePluginPropsBuilder(activity)
                            .setBundleURL(home.plugin.reactBundleUrl)
                            .setModuleName(ReactNativeBasePlugin.DEFAULT_CALLETRO_MODULE_NAME)
                            .setListener(new ReactNativeBasePlugin.ReactViewLoaderListener() {
                                // Start and cancel are ignored, so a cancelled load leaves outcome
                                // null and the wait below runs until its deadline.
                                @Override public void onLoadStart() { }
                                @Override public void onLoadCanceled() { }
                                @Override public void onError(Exception error) { outcome.set(error); }
                                @Override public void onLoadFinished(ReactNativeViewController controller) {
                                    activity.addContentView(controller.getView(), new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    outcome.set(controller);
                                }
                            })
                            .build());
            // Loading reports back through the listener, so the loop polls: it idles the main
            // looper every 10 ms until outcome is set or 10_000 ms have passed.
            long deadline = System.currentTimeMillis() + 10_000;
            while (outcome.get() == null && System.currentTimeMillis() < deadline) {
                // idle runs the tasks already posted to the main looper, which lets callbacks
                // queued there reach the listener.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // A timeout (still null) and a reported error both end up here; for an error, its text
            // goes into the message.
            if (!(outcome.get() instanceof ReactNativeViewController)) {
                throw new IllegalStateException("React Native view did not load: " + outcome.get());
            }
            ReactRootView view = (ReactRootView) ((ReactNativeViewController) outcome.get()).getView();
            ReactContext js = view.getReactInstanceManager().getCurrentReactContext();
            System.out.println("3. React Native view runs module " + view.getJSModuleName() + " from "
                    + view.getReactInstanceManager().getJSBundleSource());
            // Copying the keys into a TreeSet sorts them, so the printed list comes out in the
            // same order on every run.
            System.out.println("   initial properties: " + new TreeSet<>(view.getAppProperties().keySet()));
            AtomicReference<Object> answer = new AtomicReference<>();
            // Calls the AppDataProvider module's get method as JavaScript would, asking for
            // crossDomainAccountsId under properties. answer is read right after the call returns,
            // so it prints null unless the callback ran before callNativeMethod returned.
            js.callNativeMethod("AppDataProvider", "get", "properties", "crossDomainAccountsId",
                    (com.facebook.react.bridge.Callback) values -> answer.set(values[0]));
            System.out.println("   JavaScript asked AppDataProvider for crossDomainAccountsId: " + answer.get());

            // The url extra points at the local server, whose /login path gets the same one-line
            // body as any other path.
            Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginProviderActivity.class)
                    .putExtra("url", "http://" + host + "/login");
            LoginProviderActivity loginActivity = Robolectric.buildActivity(LoginProviderActivity.class, login).setup().get();
            WebView webView = loginActivity.findViewById(R.id.web_view_login);
            // Prints the last URL the login WebView loaded. It then calls the WebView's client
            // directly with the redirect URI under the adobepass scheme and prints whether the
            // client claims that URL instead of loading it.
            System.out.println("4. LoginProviderActivity opened " + shadowOf(webView).getLastLoadedUrl()
                    + "; at adobepass://" + RuntimeEnvironment.getApplication().getString(R.string.redirect_uri)
                    + " it finishes: " + shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                    "adobepass://" + RuntimeEnvironment.getApplication().getString(R.string.redirect_uri)));
        } finally {
            // stop(0) closes the server without waiting for open exchanges, and it runs even when
            // a step above throws.
            server.stop(0);
        }
    }
}
