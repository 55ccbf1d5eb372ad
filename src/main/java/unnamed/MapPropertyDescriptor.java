package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * Preferences backed by a map; the read-only form gives the map unmodifiable.
 */
public class MapPropertyDescriptor extends PropertyDescriptor {
    public final Map attributes;
    public final boolean mutable;

    public MapPropertyDescriptor(Map attributes, boolean mutable) {
        this.attributes = attributes;
        this.mutable = mutable;
    }

    @Override
    public Map getAttributes() {
        return mutable ? attributes : Collections.unmodifiableMap(attributes);
    }

    @Override
    public Object getValue(PropertyDescriptor.PropertyName propertyName) {
        return attributes.get(propertyName);
    }
}
