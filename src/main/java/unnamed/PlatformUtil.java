/*
 * Platform helpers: one tells whether a socket AssertionError is the known getsockname failure,
 * and one opens a file at once and returns a ReadSource that reads from and closes that same
 * stream.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class PlatformUtil {
    /**
     * Android throws an AssertionError from getsockname() on a closed socket; it is safe to ignore.
     */
    public static boolean isIgnorableSocketError(AssertionError error) {
        // Both a cause and a message are required; an error lacking either is never treated as
        // ignorable.
        return error.getCause() != null && error.getMessage() != null
                && error.getMessage().contains("getsockname failed");
    }

    public static ReadSource source(File file) throws FileNotFoundException {
        final FileInputStream in = new FileInputStream(file);
        return new ReadSource() {
            @Override
            public int read(byte[] buffer) throws IOException {
                return in.read(buffer);
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }
}
