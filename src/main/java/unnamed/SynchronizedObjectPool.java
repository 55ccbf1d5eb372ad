/*
 * ObjectPool subclass that runs acquire and release under one private lock, so calls from
 * different threads never run the parent's pool logic at the same time.
 */
package unnamed;

public class SynchronizedObjectPool extends ObjectPool {

    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}
