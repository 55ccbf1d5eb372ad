/*
 * Reports a fully drawn state once. mReporterTask calls mReportFullyDrawn only when mPendingCount
 * is zero and no report has been made yet. markReportedAndRun then sets mReported and runs and
 * clears every registered callback. The shown code reads and changes this state only inside mLock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class ReportFullyDrawnReporter {

    public final Executor mExecutor;
    public final Function0 mReportFullyDrawn;
    public final Object mLock = new Object();
    public final List<Function0> mCallbacks = new ArrayList<>();
    public final Runnable mReporterTask;

    public int mPendingCount;
    public boolean mReportPending;
    public boolean mReported;

    public ReportFullyDrawnReporter(Executor executor, Function0 reportFullyDrawn) {

        mExecutor = executor;
        mReportFullyDrawn = reportFullyDrawn;
        mReporterTask = () -> {
            synchronized (mLock) {
                // Cleared before the check, so the task no longer counts as pending even when it
                // does not report.
                mReportPending = false;
                if (mPendingCount == 0 && !mReported) {
                    mReportFullyDrawn.invoke();
                    markReportedAndRun();
                }
            }
        };
    }

    public final void markReportedAndRun() {
        synchronized (mLock) {
            mReported = true;
            // Callbacks run while mLock is held, and clearing the list afterwards means each one
            // runs once.
            for(Function0 function : mCallbacks) {
                function.invoke();
            }
            mCallbacks.clear();

        }

    }

    public final boolean isReported() {
        synchronized(mLock) {
            return  mReported;
        }
    }

}
