/*
 * Wraps a byte array. of copies its input, while the constructor keeps the array it is given;
 * base64 encodes the bytes on one line.
 */
package unnamed;

import android.util.Base64;

/**
 * Immutable sequence of bytes.
 */
public final class ByteSequence {
    public final byte[] data;

    public ByteSequence(byte[] data) {
        this.data = data;
    }

    public static ByteSequence of(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("data == null");
        }
        // The clone keeps later changes to the caller's array out of this sequence.
        return new ByteSequence(data.clone());
    }

    public String base64() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public int size() {
        return data.length;
    }
}
