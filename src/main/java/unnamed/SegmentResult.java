package unnamed;

public abstract class SegmentResult {
    /**
     * A segment or CLOSED, as the result of a segment search.
     */
    public static Object wrap(Object value) {
        return value;
    }
}
