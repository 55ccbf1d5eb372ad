package unnamed;

import java.lang.reflect.Type;

/**
 * Reads one value from the parser. The readers name their methods in two ways
 * (getFastMatchToken/read and fastMatchToken/deserialize); each pair stands for the other, so a
 * reader overrides one of them.
 */
public interface ValueReader {
    default int getFastMatchToken() {
        return fastMatchToken();
    }

    default int fastMatchToken() {
        return getFastMatchToken();
    }

    default Object read(JsonParser2 parser, Type type, Object fieldName) {
        return deserialize(parser, type, fieldName);
    }

    default Object deserialize(JsonParser2 parser, Type type, Object fieldName) {
        return read(parser, type, fieldName);
    }
}
