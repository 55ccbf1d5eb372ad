package unnamed;

/**
 * Result of a data-store read: the value, or null for a failure.
 */
public abstract class ResultBase {
    public final Object value;

    public ResultBase(Object value) {
        this.value = value;
    }
}
