package unnamed;

/**
 * A coroutine continuation.
 */
public interface CoroutineCallback {
}
