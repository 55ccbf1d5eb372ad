/*
 * Keeps released objects in a fixed-size array used as a stack. acquire takes the most recently
 * released one, or null when empty, and release stores one unless the array is full.
 */
package unnamed;

/**
 * Pool of reusable objects of at most maxPoolSize entries.
 */
public class ObjectPool {
    public final Object[] pool;
    public int poolSize;

    public ObjectPool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    public Object acquire() {
        if (poolSize == 0) {
            return null;
        }
        int last = poolSize - 1;
        Object instance = pool[last];
        pool[last] = null;
        poolSize--;
        return instance;
    }

    public boolean release(Object instance) {
        // An identity scan of the stored entries, so releasing the same instance twice throws
        // instead of handing it out twice later.
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize++] = instance;
            return true;
        }
        return false;
    }
}
