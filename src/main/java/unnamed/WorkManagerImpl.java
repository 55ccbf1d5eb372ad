package unnamed;

/**
 * Work manager: its task executor runs work off the main thread.
 */
public abstract class WorkManagerImpl {
    public abstract TaskExecutor getWorkTaskExecutor();

    public interface TaskExecutor {
        void executeOnBackgroundThread(Runnable runnable);
    }
}
