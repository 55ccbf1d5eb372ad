package unnamed;

/**
 * What a ModelLoader builds: the fetcher that loads the model's data.
 */
public class LoadData {
    public final DataFetcher fetcher;

    public LoadData(DataFetcher fetcher) {
        this.fetcher = fetcher;
    }
}
