/*
 * Static helpers that hand tasks to a Guava listening executor and return the resulting future as
 * a raw Future.
 */
package unnamed;

import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public abstract class ExecutorSubmitter {

    public static Future submitRunnable(ListeningExecutorService executor, Runnable runnable) {
        return executor.submit(runnable);
    }

    public static Future submitRunnableWithResult(
            ListeningExecutorService executor, Runnable runnable, Object result) {
        // The returned future completes with the given result once the runnable finishes without
        // throwing.
        return executor.submit(runnable, result);
    }

    public static Future submitCallable(ListeningExecutorService executor, Callable callable) {
        return executor.submit(callable);
    }
}
