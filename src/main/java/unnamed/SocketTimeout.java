/*
 * Ties a Timeout to a socket: closeSocket closes it, which makes reads and writes blocked on it
 * fail. createTimeoutException wraps a cause in a SocketTimeoutException. Close failures are
 * logged as warnings rather than thrown.
 */
package unnamed;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import kotlin.jvm.internal.Intrinsics;

/**
 * Implementation of a {@link Timeout} that closes its {@link Socket} when the timeout elapses.
 */
public final class SocketTimeout extends Timeout {
    public final Socket socket;

    public SocketTimeout(Socket socket) {
        Intrinsics.checkNotNullParameter(socket, "socket");
        this.socket = socket;
    }

    @Override
    public void closeSocket() {
        try {
            socket.close();
        } catch (Exception e) {
            LogProvider.getLogger().log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        } catch (AssertionError e) {
            if (!PlatformUtil.isIgnorableSocketError(e)) {
                throw e;
            }
            LogProvider.getLogger().log(Level.WARNING, "Failed to close timed out socket " + this.socket, e);
        }
    }

    @Override
    public IOException createTimeoutException(IOException cause) {
        SocketTimeoutException timeoutException = new SocketTimeoutException("timeout");

        // A null cause leaves the timeout exception with no cause.
        if (cause != null) {
            timeoutException.initCause(cause);
        }

        return timeoutException;
    }
}
