package unnamed;

/**
 * A chain of work requests to enqueue.
 */
public abstract class WorkContinuation {
}
