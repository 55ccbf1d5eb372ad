package unnamed;

/**
 * Settings of the cache components.
 */
public class CacheConfig {
}
