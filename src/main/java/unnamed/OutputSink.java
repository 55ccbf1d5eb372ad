/*
 * Write target for bytes from a ReadSource, an array slice or a ByteSequence; each may throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Byte destination of a ContentBody.
 */
public interface OutputSink {
    void writeAll(ReadSource source) throws IOException;

    void write(byte[] source, int offset, int byteCount) throws IOException;

    void writeSequence(ByteSequence byteSequence) throws IOException;
}
