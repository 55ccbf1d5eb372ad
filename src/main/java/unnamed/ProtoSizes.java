/*
 * Writes one protobuf field, or computes its encoded size, choosing the CodedOutputStream call by
 * FieldType. Both methods use the same type-to-call mapping, so the size computed for a field
 * matches what writeElement writes for it.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import java.io.IOException;
import java.io.UncheckedIOException;
import unnamed.WireTypes.FieldType;

/**
 * Writes and sizes one field of a map entry by its field type.
 */
public abstract class ProtoSizes {
    /**
     * value must already be the boxed type its case casts to, such as Double for DOUBLE or Integer
     * for INT32 and ENUM; any other type throws ClassCastException.
     */
    public static void writeElement(CodedStream stream, FieldType type, int number, Object value) {
        CodedOutputStream out = stream.output;
        try {
            switch (type) {
                case DOUBLE: out.writeDouble(number, (Double) value); break;
                case FLOAT: out.writeFloat(number, (Float) value); break;
                case INT64: out.writeInt64(number, (Long) value); break;
                case INT32: out.writeInt32(number, (Integer) value); break;
                case BOOL: out.writeBool(number, (Boolean) value); break;
                case STRING: out.writeString(number, (String) value); break;
                case BYTES: out.writeBytes(number, (ByteString) value); break;
                case ENUM: out.writeEnum(number, (Integer) value); break;
                // Every type not named above falls through to writeMessage, so value must then be
                // a MessageLite.
                default: out.writeMessage(number, (MessageLite) value); break;
            }
        } catch (IOException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static int computeElementSize(FieldType type, int number, Object value) {
        switch (type) {
            case DOUBLE: return CodedOutputStream.computeDoubleSize(number, (Double) value);
            case FLOAT: return CodedOutputStream.computeFloatSize(number, (Float) value);
            case INT64: return CodedOutputStream.computeInt64Size(number, (Long) value);
            case INT32: return CodedOutputStream.computeInt32Size(number, (Integer) value);
            case BOOL: return CodedOutputStream.computeBoolSize(number, (Boolean) value);
            case STRING: return CodedOutputStream.computeStringSize(number, (String) value);
            case BYTES: return CodedOutputStream.computeBytesSize(number, (ByteString) value);
            case ENUM: return CodedOutputStream.computeEnumSize(number, (Integer) value);
            // Same fallthrough as writeElement: unnamed types are sized as messages.
            default: return CodedOutputStream.computeMessageSize(number, (MessageLite) value);
        }
    }
}
