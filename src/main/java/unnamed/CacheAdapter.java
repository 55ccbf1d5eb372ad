package unnamed;

/**
 * Cache view over a ContextCache.
 */
public class CacheAdapter implements CacheHandler {
    public final ContextCache cache;

    public CacheAdapter(ContextCache cache) {
        this.cache = cache;
    }
}
