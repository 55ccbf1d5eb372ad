/*
 * Shares one cached thread pool that creates threads on demand and reuses idle ones for background
 * work.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AppExecutors {
    public static final Executor executor = Executors.newCachedThreadPool();

    public static Executor getExecutor() {
        return executor;
    }
}
