package unnamed;

import java.lang.reflect.Method;
import javax.net.ssl.SSLParameters;

/**
 * Platform of a JDK whose SSL parameters take application protocols (Java 9 and later).
 */
public class Jdk9Platform extends Platform {
    public final Method setProtocolMethod;

    public Jdk9Platform(Method setProtocolMethod) {
        this.setProtocolMethod = setProtocolMethod;
    }

    public static Jdk9Platform buildIfSupported() {
        try {
            return new Jdk9Platform(SSLParameters.class.getMethod("setApplicationProtocols", String[].class));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
