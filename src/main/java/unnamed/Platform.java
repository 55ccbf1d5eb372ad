package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Platform-specific hooks for the HTTP client. Subclasses override the defaults below.
 */
public class Platform {
    public static final Platform instance = Platform.findPlatform();
    public static final Logger logger = Logger.getLogger(OkHttpClient.class.getName());

    public void afterHandshake(SSLSocket sslSocket) {
        // Nothing to do.
    }

    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        return new BasicCertificateChainCleaner(TrustRoots.fromTrustManager(trustManager));
    }

    public void configureTlsSocket(SSLSocket socket, String hostname, List protocols)
            throws EOFException {
        // No configuration by default.
    }

    /**
     * Connects {@code socket} to {@code address} with the given timeout.
     */
    public void connectSocket(Socket socket, InetSocketAddress address, int connectTimeout)
            throws IOException {
        socket.connect(address, connectTimeout);
    }

    public String getSelectedProtocol(SSLSocket socket) {
        return null;
    }

    /**
     * Returns a Throwable capturing the current call stack when FINE logging is enabled, else null.
     * The result is meant for {@link #logCloseableLeak(String, Object)}.
     */
    public Object createCallStackTrace(String message) {
        return logger.isLoggable(Level.FINE) ? new Throwable(message) : null;
    }

    public boolean supportsTlsExtensions(String hostname) {
        return true;
    }

    public void log(int level, String message, Throwable throwable) {
        // Level 5 is logged as a warning, everything else as info.
        Level logLevel = (level == 5) ? Level.WARNING : Level.INFO;
        logger.log(logLevel, message, throwable);
    }

    public void logCloseableLeak(String message, Object stackTrace) {
        if (stackTrace == null) {
            message += " To see where this was allocated, set the OkHttpClient logger level to "
                    + "FINE: Logger.getLogger(OkHttpClient.class.getName()).setLevel(Level.FINE);";
        }
        log(5, message, (Throwable) stackTrace);
    }

    /**
     * Returns the platform instance.
     */
    public static Platform getInstance() {
        return instance;
    }

    public static List toProtocolNames(List protocols) {
        List list = new ArrayList(protocols.size());
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = (Protocol) protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue; // HTTP/1.0 is not advertised
            list.add(protocol.toString());
        }
        return list;
    }

    public static byte[] encodeProtocols(List protocols) throws EOFException {
        ByteWriter bufferedSink = new ByteWriter();
        for (int i = 0, size = protocols.size(); i < size; i++) {
            Protocol protocol = (Protocol) protocols.get(i);
            if (protocol == Protocol.HTTP_1_0) continue; // HTTP/1.0 is not advertised
            bufferedSink.writeByte(protocol.toString().length());
            bufferedSink.writeString(protocol.toString());
        }
        return bufferedSink.toByteArray();
    }

    public static Platform findPlatform() {
        Platform android = AndroidPlatform.buildIfSupported();
        if (android != null) {
            return android;
        }
        Jdk9Platform jdk9 = Jdk9Platform.buildIfSupported();
        if (jdk9 != null) {
            return jdk9;
        }
        Platform jdk8 = Jdk8Platform.buildIfSupported();
        if (jdk8 != null) {
            return jdk8;
        }
        return new Platform();
    }
}
