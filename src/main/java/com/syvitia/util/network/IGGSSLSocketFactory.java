/*
 * Builds a TLS SSLContext from the given trust managers and forwards every call to that context's
 * socket factory. Each created socket then passes through enableTls before it is returned. The
 * cipher-suite methods pass straight through.
 */
package com.syvitia.util.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory over the given trust managers that enables every TLS 1.2/1.3 protocol the
 * platform supports on each socket (older devices leave TLS 1.2 off by default).
 */
public class IGGSSLSocketFactory extends SSLSocketFactory {

    private final SSLSocketFactory delegate;

    public IGGSSLSocketFactory(TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source; the trust managers alone decide which server certificates are
        // accepted.
        context.init(null, trustManagers, null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose makes closing the TLS socket
        // close the underlying one too.
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket socket) {
        // Sockets that are not an SSLSocket are returned unchanged.
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            java.util.List<String> wanted = new java.util.ArrayList<>();
            for (String p : ssl.getSupportedProtocols()) {
                // The enabled list is replaced, not extended: with TLSv1, TLSv1.1 and TLSv1.2
                // supported, only TLSv1.2 stays enabled.
                if (p.equals("TLSv1.2") || p.equals("TLSv1.3")) {
                    wanted.add(p);
                }
            }
            // When neither version is supported the defaults are left alone, since an empty
            // protocol list would leave the socket unable to handshake.
            if (!wanted.isEmpty()) {
                ssl.setEnabledProtocols(wanted.toArray(new String[0]));
            }
        }
        return socket;
    }
}
