package unnamed;

import java.lang.reflect.Type;

/**
 * Turns the parser's current value into an object of the expected type.
 */
public interface Converter {
    Object convert(JsonParser2 p, Type expectedType, Object collectionContext);
}
