/*
 * Holds a changeable static graph domain, read back through getGraphDomain.
 */
package unnamed;

public abstract class SdkConfig {
    public static String graphDomain = "facebook.com";

    public static String getGraphDomain() {
        return graphDomain;
    }
}
