package unnamed;

/**
 * Loads data of one kind for an image request.
 */
public interface DataFetcher<T> {
    T loadData(Priority priority) throws Exception;

    void cleanup();

    void cancel();

    String getId();
}
