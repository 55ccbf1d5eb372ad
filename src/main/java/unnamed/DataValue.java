/*
 * Holds either a byte buffer (type 1) or a string (type 0), together with its accessors, and
 * checks the type before any typed read.
 */
package unnamed;

import java.util.Objects;

public class DataValue {

    public final byte[] bufferValue;

    public final String stringValue;

    public final DataAccessor[] accessors;

    public final int valueType;

    /**
     * The buffer constructor rejects a null array, but the string constructor accepts a null
     * string.
     */
    public DataValue(byte[] data, DataAccessor[] accessors) {
        Objects.requireNonNull(data);
        this.bufferValue = data;
        this.stringValue = null;
        this.accessors = accessors;
        this.valueType = 1;
    }

    public DataValue(String value, DataAccessor[] accessors) {
        this.stringValue = value;
        this.bufferValue = null;
        this.accessors = accessors;
        this.valueType = 0;
    }

    /**
     * If a string value is checked against type 1, the message reads "String expected, but got
     * ArrayBuffer".
     */
    public final void checkType(int type) {
        if (type == this.valueType) {
            return;
        }
        throw new IllegalStateException("Wrong data accessor type detected. " + getTypeName(this.valueType) + " expected, but got " + getTypeName(type));
    }

    /**
     * Any code other than 0 or 1 is reported as "Unknown".
     */
    public final String getTypeName(int type) {
        if (type == 0) {
            return "String";
        } else if (type != 1) {
            return "Unknown";
        } else {
            return "ArrayBuffer";
        }
    }

    /**
     * Throws IllegalStateException when the value holds a buffer.
     */
    public String getString() {
        checkType(0);
        return this.stringValue;
    }
}
