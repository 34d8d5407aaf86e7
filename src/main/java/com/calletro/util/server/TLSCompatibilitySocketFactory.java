/*
 * An SSL socket factory that builds a TLS SSLContext around the platform's default X509 trust
 * manager and hands every socket creation to it. Each socket then passes through enableTls12,
 * which adds TLSv1.2 to the enabled protocols when the socket supports it. Everything else stays
 * as the platform set it. getTrustManager returns the same manager the context was built with, for
 * callers that need the pair.
 */
package com.calletro.util.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Makes TLS sockets with TLS 1.2 enabled beside the protocols the platform enables, for devices
 * that support it but leave it off.
 */
public class TLSCompatibilitySocketFactory extends SSLSocketFactory {

    private static final String TLS_1_2 = "TLSv1.2";

    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    public TLSCompatibilitySocketFactory() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore loads the system default trust store; on a JVM that store follows the
        // javax.net.ssl.trustStore properties, which TestSupport.httpsServer sets.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            // The first X509 manager found is used; any others are ignored.
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            throw new GeneralSecurityException("No X509TrustManager: " + Arrays.toString(factory.getTrustManagers()));
        }
        trustManager = found;
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered; a null SecureRandom selects the
        // default source.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    /**
     * The platform's default trust manager, which the sockets use.
     */
    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    private Socket enableTls12(Socket socket) {
        // Sockets that are not SSLSockets come back unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Enabling an unsupported protocol would make setEnabledProtocols throw
            // IllegalArgumentException, hence the check.
            if (Arrays.asList(sslSocket.getSupportedProtocols()).contains(TLS_1_2)) {
                // LinkedHashSet keeps the platform's order and absorbs a duplicate: [TLSv1,
                // TLSv1.1] becomes [TLSv1, TLSv1.1, TLSv1.2], while [TLSv1.2, TLSv1.3] stays as it
                // is.
                Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
                protocols.add(TLS_1_2);
                sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
            }
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites are the delegate's, unchanged; only protocols are altered.
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // Protocols set before the handshake starts still apply, so changing them on a
        // just-created or just-connected socket takes effect.
        return enableTls12(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Wraps an existing connected socket; with autoClose, closing the SSL socket also closes
        // the one beneath it.
        return enableTls12(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
