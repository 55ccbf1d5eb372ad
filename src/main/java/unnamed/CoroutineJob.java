/*
 * Builds a job from the given block when constructed, and hands that job, with this object, to the
 * launcher once cancelling begins.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CoroutineJob extends CoroutineBase {
    public final Job2 job;

    public CoroutineJob(CoroutineContext parentContext, Function2 block) {
        super(parentContext, false);
        this.job = CoroutineFactory.create(block, this, this);
    }

    @Override
    public void onCancelling() {
        CoroutineLauncher.launch(this.job, this);
    }
}
