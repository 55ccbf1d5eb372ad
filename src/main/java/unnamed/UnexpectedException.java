package unnamed;

/**
 * Unchecked, so callers need not declare or catch it.
 */
public final class UnexpectedException extends RuntimeException {
    /**
     * Constructs an exception with the given message.
     */
    public UnexpectedException(String s) {
        super(s);
    }

    /**
     * Constructs an exception whose cause is t.
     */
    public UnexpectedException(Throwable t) {
        super(t);
    }
}
