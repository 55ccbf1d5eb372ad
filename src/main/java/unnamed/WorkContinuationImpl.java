package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationImpl extends WorkContinuation {
    public static final String j = WorkLogger.f("WorkContinuationImpl");

    public final WorkManagerImpl a;
    public final String b;
    public final ExistingWorkPolicy c;
    public final List d;
    public final List g;

    // ids of this continuation's own work, and of it together with all parents
    public final List e;
    public final List f;

    public boolean h;
    public OperationImpl i;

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
        this.a = workManager;
        this.b = name;
        this.c = policy;
        this.d = work;
        this.g = parents;
        e = new ArrayList(work.size());
        // The parents' full id lists go in first and this continuation's own ids last. An ancestor
        // shared by two parents appears more than once.
        f = new ArrayList();
        if (parents != null) {
            // Every parent must be an WorkContinuationImpl, or this cast throws.
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                this.f.addAll(parent.f);
            }
        }

        for (int i = 0; i < work.size(); ++i) {
            String id = ((WorkRequest) work.get(i)).a();
            this.e.add(id);
            this.f.add(id);
        }
    }


    /**
     * @return {@code true} if this continuation has been enqueued.
     */
    public boolean j() {
        return h;
    }

    public void k() {
        this.h = true;
    }

    /**
     * @return {@code true} if a prerequisite of {@code current} or of one of its parents
     * is already among {@code seen}
     */
    public static boolean i(WorkContinuationImpl current, Set seen) {
        // The current ids join the path before the check, so a parent whose ids are already on the
        // path reports a loop.
        seen.addAll(current.c());
        Set prereqs = l(current);

        for (String seenId : (Set<String>) seen) {
            if (prereqs.contains(seenId)) {
                return true;
            }
        }

        List parents = current.e();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                if (i(parent, seen)) {
                    return true;
                }
            }
        }
        // The ids are removed on the way back, so sibling branches do not see each other's ids.
        // Only the current path counts.
        seen.removeAll(current.c());
        return false;
    }

    /**
     * @return The {@link Set} of the work ids of all direct parents of {@code current}.
     */
    public static Set l(WorkContinuationImpl current) {
        Set prereqIds = new HashSet();
        List parents = current.e();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl parent : (List<WorkContinuationImpl>) parents) {
                prereqIds.addAll(parent.c());
            }
        }
        return prereqIds;
    }

    /**
     * Enqueues the graph for execution.
     */
    public OperationImpl a() {
        // h changes only through k(). If k() runs before the first call, i is never assigned and
        // null is returned.
        if (!h) {
            // Only enqueue if not already enqueued.
            EnqueueRunnable runnable = new EnqueueRunnable(this);
            a.p().b(runnable);
            i = runnable.d();
        } else {
            WorkLogger.c()
                    .h(
                            j,
                            String.format(
                                    "Already enqueued work ids (%s)", TextUtils.join(", ", e)));
        }

        return i;
    }

    public String d() {
        return b;
    }

    public ExistingWorkPolicy b() {
        return c;
    }

    public List f() {
        return d;
    }

    public List c() {
        return e;
    }

    public List e() {
        return g;
    }

    /**
     * @return {@code true} if this continuation represents a closed loop.
     */
    public boolean h() {
        // A fresh set is used on each check, so earlier checks leave nothing behind.
        return i(this, new HashSet());
    }

    public WorkManagerImpl g() {
        return a;
    }
}
