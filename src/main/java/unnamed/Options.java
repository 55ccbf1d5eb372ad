/*
 * Base for option sets that keep their values in an insertion-ordered map and leave lookup by
 * OptionKey to subclasses. Empty is a shared instance whose lookup returns null for every key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Options {
    public final Map values = new LinkedHashMap();

    public final Map getValues() {
        return this.values;
    }

    public interface OptionKey {
    }

    public abstract Object get(OptionKey key);

    public static final class Empty extends Options {
        public static final Options.Empty INSTANCE = new Options.Empty();

        @Override
        public Object get(Options.OptionKey key) {
            return null;
        }
    }
}
