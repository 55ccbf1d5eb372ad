/*
 * Bit flags for an int cache-control mask: each constant owns a distinct bit, and the static
 * checks test a mask with bitwise AND.
 */
package unnamed;

public enum CacheControlFlag {

    NO_CACHE(1),
    NO_STORE(1 << 1),

    OFFLINE(1 << 2);


    public final int flagValue;

    CacheControlFlag(int flagValue) {
        this.flagValue = flagValue;
    }

    /**
     * OFFLINE フラグが立っていれば true
     */
    public static boolean isOffline(int cacheControl) {
        return (cacheControl & OFFLINE.flagValue) != 0;
    }

    /**
     * NO_CACHE フラグが立っていなければ true
     */
    public static boolean isCacheAllowed(int cacheControl) {
        // For a mask of 5, which is NO_CACHE plus OFFLINE, 5 & 1 is 1, so caching is refused.
        return (cacheControl & NO_CACHE.flagValue) == 0;
    }

    /**
     * NO_STORE フラグが立っていなければ true
     */
    public static boolean isStoreAllowed(int cacheControl) {
        return (cacheControl & NO_STORE.flagValue) == 0;
    }

}
