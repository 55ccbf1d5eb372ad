/*
 * Appends single bytes and UTF-8 text to an in-memory buffer; each write returns this so calls
 * chain, and toByteArray returns a copy of everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Growing byte buffer.
 */
public class ByteWriter {
    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public ByteWriter writeByte(int value) {
        // Only the low 8 bits of value are stored.
        buffer.write(value);
        return this;
    }

    public ByteWriter writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buffer.write(bytes, 0, bytes.length);
        return this;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }
}
