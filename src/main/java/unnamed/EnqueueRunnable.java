/*
 * Running it marks the continuation enqueued and only then sets the operation's done flag, so
 * getOperation() reports completion after the enqueue step has run.
 */
package unnamed;

/**
 * Enqueues a work continuation when run on the task executor.
 */
public class EnqueueRunnable implements Runnable {
    public final WorkContinuationImpl continuation;
    public final OperationImpl operation = new OperationImpl();

    public EnqueueRunnable(WorkContinuationImpl continuation) {
        this.continuation = continuation;
    }

    public OperationImpl getOperation() {
        return operation;
    }

    @Override
    public void run() {
        continuation.markEnqueued();
        operation.done = true;
    }
}
