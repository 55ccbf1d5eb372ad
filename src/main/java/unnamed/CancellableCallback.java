package unnamed;

/**
 * A continuation that can be cancelled.
 */
public interface CancellableCallback {
}
