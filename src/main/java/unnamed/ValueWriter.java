package unnamed;

import java.lang.reflect.Type;

/**
 * Writes one value through the serializer's writer.
 */
public interface ValueWriter {
    void write(SerializeContext serializer, Object object, Object fieldName, Type fieldType, int features);
}
