package unnamed;

/**
 * Work to run in the background.
 */
public interface BackgroundTask {
    void run();
}
