/*
 * Builds short debug labels for an object: its class's simple name and its identity hash code in
 * hex.
 */
package unnamed;

public abstract class DebugStrings {
    public static String getClassSimpleName(Object object) {
        return object.getClass().getSimpleName();
    }

    public static String getHexAddress(Object object) {
        return Integer.toHexString(System.identityHashCode(object));
    }
}
