/*
 * Abstract source of attributes looked up by PropertyName, which can build new
 * MapPropertyDescriptor instances from the result of MapUtils.copyOf on its attribute map. One
 * instance is flagged false and the other true.
 */
package unnamed;

import java.util.Map;

public abstract class PropertyDescriptor
{
    /**
     * Wraps a non-null string. Equality and hash depend only on that string, so two instances with
     * the same text match as map keys.
     */
    public static final class PropertyName
    {
        public final String name;
        public PropertyName(String name)
        {
            ObjectChecks.checkNotNull(name, "name");
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        @Override
        public boolean equals(Object o)
        {
            if(o instanceof PropertyName)
            {
                // Only another PropertyName can be equal; any other type, including a plain
                // String, returns false.
                return ObjectChecks.areEqual(name, ((PropertyName) o).name);
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Has no members; it serves only as a common base type.
     */
    public abstract static class PropertyValue {

    }


    public abstract Map getAttributes();

    public abstract Object getValue(PropertyDescriptor.PropertyName propertyName);

    /**
     * asReadOnly and asMutable differ only in the boolean given to the new MapPropertyDescriptor.
     */
    public final MapPropertyDescriptor asReadOnly()
    {
        return new MapPropertyDescriptor(MapUtils.copyOf(getAttributes()), false);
    }

    public final PropertyDescriptor asMutable()
    {
        return new MapPropertyDescriptor(MapUtils.copyOf(getAttributes()), true);
    }
}
