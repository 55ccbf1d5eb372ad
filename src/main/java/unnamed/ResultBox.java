package unnamed;

/**
 * A result value: the value itself, or a ResultFailures.Failure for an exception.
 */
public abstract class ResultBox {
    public static Throwable exceptionOrNull(Object value) {
        return value instanceof ResultFailures.Failure ? ((ResultFailures.Failure) value).exception : null;
    }

    public static Object wrap(Object value) {
        return value;
    }
}
