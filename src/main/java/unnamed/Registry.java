/*
 * Takes StringPair values through register and answers lookupList with a raw List for a string.
 */
package unnamed;

import java.util.List;

public interface Registry {
    void register(StringPair sp);
    List lookupList(String str);
}
