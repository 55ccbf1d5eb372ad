/*
 * Declares a labeled, indexed list of Locale objects with size, emptiness and an opaque value.
 */
package unnamed;

import java.util.Locale;

public interface LocaleList {
    public abstract String getLabel();

    public abstract Object getValue();

    public abstract Locale get(final int index);

    public abstract boolean isEmpty();

    public abstract int size();
}
