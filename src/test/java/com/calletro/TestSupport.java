/*
 * Shared test helpers. resetSingletons clears the SDK's static singletons through setStatic and
 * gives PluginManager an empty plugin list, so each test starts from fresh state. waitFor pumps
 * the Robolectric main looper until a condition holds. httpsServer starts a local HTTPS
 * MockWebServer whose self-signed certificate is installed once as the JVM's default trust store.
 * hostOf turns the server's port into the host form the metadata takes.
 */
package com.calletro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calletro.plugin_manager.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import okhttp3.Protocol;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * What the tests share: the SDK's process-wide singletons made anew, waiting on the main looper,
 * and a local HTTPS server that the platform's default trust accepts.
 */
public final class TestSupport {

    private static HandshakeCertificates serverCertificates;

    private TestSupport() {
    }

    /**
     * Robolectric keeps static fields from one test to the next: the singletons that hold state
     * are cleared, so each test starts as a new process would.
     */
    public static void resetSingletons() {
        // Each field is set to null so the next access builds a new instance; a wrong class or
        // field name fails the test.
        setStatic("com.calletro.di.component.ComponentProvider", "instance", null);
        setStatic("com.calletro.plugin_manager.push_plugin.PushManager", "pushProviders", null);
        setStatic("com.calletro.analytics.AnalyticsAgentUtil", "instance", null);
        // An empty JSON array, so plugins configured by one test are gone in the next.
        PluginManager.getInstance().setRemotePluginConfiguration("[]");
    }

    public static void setStatic(String className, String fieldName, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each pump, so a condition that is already true never
            // fails, and one that is never met fails about ten seconds in.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs every task queued on the paused main looper, delivering callbacks posted
            // from background work.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads move on between pumps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A server on this machine serving HTTPS for "localhost", with its certificate made the
     * platform's trust store. Call before the SDK's clients are made (resetSingletons).
     */
    public static synchronized MockWebServer httpsServer() throws Exception {
        // Made once per test JVM: later servers reuse the same certificate, so the trust store
        // written the first time stays valid for them.
        if (serverCertificates == null) {
            HeldCertificate certificate = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("localhost")
                    .build();
            serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            trustStore.setCertificateEntry("localhost", certificate.certificate());
            File file = File.createTempFile("truststore", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, "test".toCharArray());
            }
            // These properties are read when a default TrustManagerFactory loads its store, as
            // TLSCompatibilitySocketFactory does with a null KeyStore, so clients made after this
            // trust the server.
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "test");
        }
        MockWebServer server = new MockWebServer();
        // false: requests reach the server directly, not as a tunnelled proxy.
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        // The server offers HTTP/1.1 only, so HTTP/2 is never negotiated.
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.start();
        return server;
    }

    /**
     * host:port of the server, as APAppMetaData.setHost takes it.
     */
    public static String hostOf(MockWebServer server) {
        // For example, a server on port 54321 gives localhost:54321.
        return "localhost:" + server.getPort();
    }
}
