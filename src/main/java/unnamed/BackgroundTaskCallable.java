/*
 * Wraps a BackgroundTask as a Callable whose call runs the task and always returns null.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class BackgroundTaskCallable implements Callable {
    public final BackgroundTask task;

    public BackgroundTaskCallable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        task.run();
        return null;
    }
}
