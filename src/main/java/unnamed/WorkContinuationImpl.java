package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationImpl extends WorkContinuation {
    public static final String TAG = WorkLogger.tagWithPrefix("WorkContinuationImpl");

    public final WorkManagerImpl workManager;
    public final String name;
    public final ExistingWorkPolicy existingWorkPolicy;
    public final List work;
    public final List parents;

    // ids of this continuation's own work, and of it together with all parents
    public final List ids;
    public final List allIds;

    public boolean enqueued;
    public OperationImpl operation;

    public WorkContinuationImpl(WorkManagerImpl workManager,
               List workRequests) {
        // This overload uses no name, the KEEP policy and no parents.
        this(workManager, null, ExistingWorkPolicy.KEEP, workRequests, null);
    }

    public WorkContinuationImpl(WorkManagerImpl workManager,
               String name,
               ExistingWorkPolicy policy,
               List work,
               List parents) {
        this.workManager = workManager;
        this.name = name;
        this.existingWorkPolicy = policy;
        this.work = work;
        this.parents = parents;
        ids = new ArrayList(work.size());
        // The parents' full id lists go in first and this continuation's own ids last. An ancestor
        // shared by two parents appears more than once.
        allIds = new ArrayList();
        if (parents != null) {
            // Every parent must be an WorkContinuationImpl, or this cast throws.
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                this.allIds.addAll(parent.allIds);
            }
        }

        for (int i = 0; i < work.size(); ++i) {
            String id = ((WorkRequest) work.get(i)).getStringId();
            this.ids.add(id);
            this.allIds.add(id);
        }
    }


    /**
     * @return {@code true} if this continuation has been enqueued.
     */
    public boolean isEnqueued() {
        return enqueued;
    }

    public void markEnqueued() {
        this.enqueued = true;
    }

    /**
     * @return {@code true} if a prerequisite of {@code current} or of one of its parents
     * is already among {@code seen}
     */
    public static boolean hasCycles(WorkContinuationImpl current, Set seen) {
        // The current ids join the path before the check, so a parent whose ids are already on the
        // path reports a loop.
        seen.addAll(current.getIds());
        Set prereqs = prerequisitesFor(current);

        for (String seenId : (Set<String>) seen) {
            if (prereqs.contains(seenId)) {
                return true;
            }
        }

        List parents = current.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                if (hasCycles(parent, seen)) {
                    return true;
                }
            }
        }
        // The ids are removed on the way back, so sibling branches do not see each other's ids.
        // Only the current path counts.
        seen.removeAll(current.getIds());
        return false;
    }

    /**
     * @return The {@link Set} of the work ids of all direct parents of {@code current}.
     */
    public static Set prerequisitesFor(WorkContinuationImpl current) {
        Set prereqIds = new HashSet();
        List parents = current.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                prereqIds.addAll(parent.getIds());
            }
        }
        return prereqIds;
    }

    /**
     * Enqueues the graph for execution.
     */
    public OperationImpl enqueue() {
        // enqueued changes only through markEnqueued(). If that runs before the first call,
        // operation is never assigned and null is returned.
        if (!enqueued) {
            // Only enqueue if not already enqueued.
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            workManager.getWorkTaskExecutor().executeOnBackgroundThread(runnable);
            operation = runnable.getOperation();
        } else {
            WorkLogger.get()
                    .warning(
                            TAG,
                            String.format(
                                    "Already enqueued work ids (%s)", TextUtils.join(", ", ids)));
        }

        return operation;
    }

    public String getName() {
        return name;
    }

    public ExistingWorkPolicy getExistingWorkPolicy() {
        return existingWorkPolicy;
    }

    public List getWork() {
        return work;
    }

    public List getIds() {
        return ids;
    }

    public List getParents() {
        return parents;
    }

    /**
     * @return {@code true} if this continuation represents a closed loop.
     */
    public boolean hasCycles() {
        // A fresh set is used on each check, so earlier checks leave nothing behind.
        return hasCycles(this, new HashSet());
    }

    public WorkManagerImpl getWorkManager() {
        return workManager;
    }
}
