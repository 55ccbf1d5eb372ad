package unnamed;

/**
 * A cache.
 */
public interface CacheHandler {
}
