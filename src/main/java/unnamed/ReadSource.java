/*
 * A closeable source that reads bytes into a caller's buffer.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * Byte source.
 */
public interface ReadSource extends Closeable {
    int read(byte[] buffer) throws IOException;
}
