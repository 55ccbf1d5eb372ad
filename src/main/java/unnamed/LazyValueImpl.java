package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Lazy value computed once under a lock; the lock is the value itself unless one is given.
 */
public class LazyValueImpl implements LazyValue {
    public static final Object UNINITIALIZED = new Object();

    public Function0 initializer;
    public volatile Object value = UNINITIALIZED;
    public final Object lock;

    public LazyValueImpl(Function0 initializer, Object lock) {
        this.initializer = initializer;
        this.lock = lock != null ? lock : this;
    }

    /**
     * Default-argument form: bit 2 of the mask leaves the lock out.
     */
    public LazyValueImpl(Function0 initializer, Object lock, int mask, Object marker) {
        this(initializer, (mask & 2) != 0 ? null : lock);
    }

    @Override
    public Object getValue() {
        Object current = value;
        if (current != UNINITIALIZED) {
            return current;
        }
        synchronized (lock) {
            if (value == UNINITIALIZED) {
                value = initializer.invoke();
                initializer = null;
            }
            return value;
        }
    }

    @Override
    public String toString() {
        return value != UNINITIALIZED ? String.valueOf(value) : "Lazy value not initialized yet.";
    }
}
