package unnamed;

import java.io.IOException;

/** Thrown when a stream was reset. */
public final class StreamResetException extends IOException {
  /**
   * Callers can read the reset reason without parsing the message.
   */
  public final ErrorCode errorCode;

  public StreamResetException(ErrorCode errorCode) {
    super("stream was reset: " + errorCode);
    this.errorCode = errorCode;
  }
}
