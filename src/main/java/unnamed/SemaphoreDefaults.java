/*
 * Supplies fixed defaults: a segment size of 16 and one shared CANCELLED marker.
 */
package unnamed;

public abstract class SemaphoreDefaults {
    public static final ThreadScope CANCELLED = new ThreadScope("CANCELLED");

    public static int segmentSize() {
        return 16;
    }

    public static ThreadScope cancelledMarker() {
        return CANCELLED;
    }
}
