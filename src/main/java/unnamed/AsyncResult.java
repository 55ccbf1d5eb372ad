/*
 * Starts a Callable on the shared app executor as soon as it is constructed, stores the return
 * value in result and then releases latch. Callers should await latch before reading result,
 * because the countdown makes the write visible to them.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

public class AsyncResult {

    public CountDownLatch latch = new CountDownLatch(1);

    public Object result;

    public AsyncResult(Callable<?> task) {

        AppExecutors.getExecutor().execute(new FutureTask<>(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                try {
                    result = task.call();
                } finally {
                    // Counting down in finally releases waiters even when the task throws, in
                    // which case result stays null.
                    latch.countDown();
                }

                return null;
            }
        }));
    }

}
