package unnamed;

/**
 * A state completed with an exception.
 */
public class FailedState {
    public final Throwable cause;
    public volatile boolean handled;

    public FailedState(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }

    /**
     * Default-argument form: bit 2 of the mask leaves handled false.
     */
    public FailedState(Throwable cause, boolean handled, int mask, Object marker) {
        this(cause, (mask & 2) != 0 ? false : handled);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + cause + "]";
    }
}
