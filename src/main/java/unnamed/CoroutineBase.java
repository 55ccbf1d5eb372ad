package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Base of coroutines: the context they run in and whether they start active. The key is the
 * job key, since a coroutine is the job of its context.
 */
public abstract class CoroutineBase {
    public static final CoroutineContext.Key Key = Job.Key;

    public final CoroutineContext parentContext;
    public final boolean active;

    public CoroutineBase(CoroutineContext parentContext, boolean active) {
        this.parentContext = parentContext;
        this.active = active;
    }

    public void onCancelling() {
    }
}
