/*
 * Accepts counted writes from a ByteWriter, flushes, closes and reports its Timeout.
 */
package unnamed;

/**
 * Byte destination.
 */
public interface Sink {
    void close();

    void flush();

    void write(ByteWriter source, long byteCount);

    Timeout timeout();
}
