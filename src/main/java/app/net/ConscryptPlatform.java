package app.net;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLProvider;

import http.Protocol;

public class ConscryptPlatform extends TlsPlatform {

    private ConscryptPlatform() {
    }

    public static TlsPlatform buildIfAvailable() {
        try {
            // Needs the engine-socket class and a working native library; if either is missing it
            // returns null, so the caller can fall back to another platform.
            Class.forName("org.conscrypt.ConscryptEngineSocket");

            if (!Conscrypt.isAvailable()) {
                return null;
            }

            // This is a process-wide setting, and it changes every Conscrypt socket created from
            // now on.
            Conscrypt.setUseEngineSocketByDefault(true);
        } catch (ClassNotFoundException e) {
            return null;
        }

        return new ConscryptPlatform();
    }

    private Provider createProvider() {
        return new OpenSSLProvider();
    }

    @Override
    public void configureTls(SSLSocket sslSocket, String hostname, List<Protocol> protocols) {
        // Sockets that are not from Conscrypt go to the base platform's handling.
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and SNI are only set when a hostname is known, but ALPN names are
            // always offered.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            Conscrypt.setApplicationProtocols(sslSocket,
                    TlsPlatform.alpnProtocolNames(protocols).toArray(new String[0]));
        } else {
            super.configureTls(sslSocket, hostname, protocols);
        }
    }

    @Override
    public SSLContext createSslContext() {
        try {
            // Each call creates a new OpenSSLProvider, so the context does not depend on the
            // provider order of the JVM.
            return SSLContext.getInstance("TLS", createProvider());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }

    @Nullable
    @Override
    public String selectedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return super.selectedProtocol(sslSocket);
        }
    }
}
