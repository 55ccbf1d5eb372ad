/*
 * Turns a String array into a HashSet, so duplicates collapse and the order is lost.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public abstract class CollectionUtils {
    public static Collection toCollection(String[] values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
