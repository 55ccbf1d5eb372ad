package unnamed;

/**
 * Work manager: its task executor runs work off the main thread.
 */
public abstract class WorkManagerImpl {
    public abstract TaskExecutor p();

    public interface TaskExecutor {
        void b(Runnable runnable);
    }
}
