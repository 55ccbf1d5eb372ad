package unnamed;

import java.lang.reflect.Type;

/**
 * Deserializer base with a numeric type code.
 */
public abstract class ObjectSerializer {
    public abstract int getTypeCode();

    public abstract Object deserialize(JsonParser2 parser, Type type, Object feature, Object exact);
}
