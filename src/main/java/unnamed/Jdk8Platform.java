package unnamed;

/**
 * Platform of a Java 8 JDK with the Jetty ALPN boot library on the class path.
 */
public class Jdk8Platform extends Platform {
    public static Platform buildIfSupported() {
        try {
            Class.forName("org.eclipse.jetty.alpn.ALPN", false, null);
            return new Jdk8Platform();
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
