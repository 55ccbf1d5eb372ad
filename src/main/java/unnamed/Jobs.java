/*
 * Minimal coroutine job helpers keyed by CoroutineBase.Key: createJob makes a JobElement carrying
 * a cancelled flag, and cancel looks up the job under that key and cancels it.
 */
package unnamed;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public abstract class Jobs {
    /**
     * A job context element, active until cancelled.
     */
    public static final class JobElement extends AbstractCoroutineContextElement {
        /**
         * Volatile so a cancel set on one thread is seen by code reading the flag on another.
         */
        public volatile boolean cancelled;

        public JobElement() {
            super(CoroutineBase.Key);
        }
    }

    /**
     * Default-argument form of a new job (the parent is not used).
     */
    public static CoroutineContext createJob(Object parent, int mask, Object marker) {
        return new JobElement();
    }

    public static void cancel(CoroutineContext context) {
        Object job = context.get(CoroutineBase.Key);
        if (job == null) {
            throw new IllegalStateException("Scope cannot be cancelled because it does not have a job: " + context);
        }
        // A JobElement only has its flag set; any other element under the key is cast to Job and
        // cancelled with a null cause.
        if (job instanceof JobElement) {
            ((JobElement) job).cancelled = true;
        } else {
            ((Job) job).cancel(null);
        }
    }
}
