package unnamed;

/**
 * Storage over a cache config.
 */
public class ConfigStorage implements StorageHandler {
    public final CacheConfig config;

    public ConfigStorage(CacheConfig config) {
        this.config = config;
    }
}
