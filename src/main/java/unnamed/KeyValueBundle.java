package unnamed;

import java.util.Set;

/**
 * Keyed values, as a Bundle holds them.
 */
public interface KeyValueBundle {
    Set keySet();

    Object get(String key);
}
