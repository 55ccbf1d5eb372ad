package unnamed;

/**
 * Protobuf field types of map entries.
 */
public abstract class WireTypes {
    public enum FieldType {
        DOUBLE, FLOAT, INT64, INT32, BOOL, STRING, BYTES, ENUM, MESSAGE
    }
}
