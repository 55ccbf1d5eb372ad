package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Deadline of an IO operation; a subclass says what to close when it passes and which exception
 * reports it.
 */
public class Timeout {
    public void closeSocket() {
    }

    public IOException createTimeoutException(IOException cause) {
        InterruptedIOException exception = new InterruptedIOException("timeout");
        if (cause != null) {
            exception.initCause(cause);
        }
        return exception;
    }
}
