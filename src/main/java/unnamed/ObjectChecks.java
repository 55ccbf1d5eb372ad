/*
 * Static null helpers: areEqual treats two nulls as equal and otherwise defers to the first
 * value's equals, and each checkNotNull throws NullPointerException on null.
 */
package unnamed;

public abstract class ObjectChecks {
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
