/*
 * When run, cancels the wrapped Future with interruption unless it has already finished or been
 * cancelled. It then logs a billing timeout message and invokes the onTimeout callback if one was
 * given.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Future;

public final class TimeoutCanceller implements Runnable
{
    public final Future task;
    public final Runnable onTimeout;

    public TimeoutCanceller(Future future, Runnable runnable)
    {
        this.task = future;
        this.onTimeout = runnable;
    }

    @Override
    public final void run()
    {
        Future future = this.task;
        // A finished task is left alone, so a late run does nothing.
        if (future.isDone() || future.isCancelled())
        {
            return;
        }
        Runnable runnable = this.onTimeout;
        future.cancel(true);
        zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
        if (runnable != null)
        {
            runnable.run();
        }
    }
}
