package unnamed;

/**
 * Enqueues a work continuation when run on the task executor.
 */
public class l00 implements Runnable {
    public final sn2 continuation;
    public final vd1 operation = new vd1();

    public l00(sn2 continuation) {
        this.continuation = continuation;
    }

    public vd1 d() {
        return operation;
    }

    @Override
    public void run() {
        continuation.k();
        operation.done = true;
    }
}
