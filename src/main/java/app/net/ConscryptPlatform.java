/*
 * Supplies OkHttp with a platform that runs TLS through Conscrypt when it is present.
 * buildIfAvailable returns null unless the engine-socket class loads and Conscrypt reports itself
 * available. Each getSSLContext call builds a TLS context from a new OpenSSLProvider. The
 * TLS-extension and ALPN methods use Conscrypt calls only on Conscrypt sockets and defer to the
 * base Platform for any other socket.
 */
package app.net;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLProvider;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;

public class ConscryptPlatform extends Platform {

    private ConscryptPlatform() {
    }

    public static Platform buildIfAvailable() {
        try {
            // Throws ClassNotFoundException when this Conscrypt build has no engine socket, which
            // leads to the null return below.
            Class.forName("org.conscrypt.ConscryptEngineSocket");

            if (!Conscrypt.isAvailable()) {
                return null;
            }

            // Process-wide side effect: every Conscrypt socket created after this uses the
            // engine-based implementation.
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
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<Protocol> protocols) throws java.io.IOException {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and SNI are set only when a hostname is given, but ALPN protocols
            // below are always set.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            Conscrypt.setApplicationProtocols(sslSocket,
                    Platform.alpnProtocolNames(protocols).toArray(new String[0]));
        } else {
            super.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public SSLContext getSSLContext() {
        try {
            // NoSuchAlgorithmException is rethrown unchecked, so callers get no null context.
            return SSLContext.getInstance("TLS", createProvider());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("No TLS provider", e);
        }
    }

    @Nullable
    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Can return null when no protocol was negotiated, as the @Nullable annotation allows.
            return Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return super.getSelectedProtocol(sslSocket);
        }
    }
}
