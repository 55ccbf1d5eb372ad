package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import kotlin.coroutines.CoroutineContext;

/**
 * Segment of a queue: c is its id, n() its number of slots; o() cancels a slot and p() counts a
 * cleaned slot, the segment being removed when all are.
 */
public abstract class LinkedSegment {
    public final long c;
    public volatile LinkedSegment prev;
    public final AtomicInteger pointers;
    public final AtomicInteger cleaned = new AtomicInteger();
    public volatile boolean removed;

    public LinkedSegment(long id, LinkedSegment prev, int pointers) {
        this.c = id;
        this.prev = prev;
        this.pointers = new AtomicInteger(pointers);
    }

    public abstract int n();

    public abstract void o(int index, Throwable cause, CoroutineContext context);

    public void p() {
        if (cleaned.incrementAndGet() == n()) {
            removed = true;
        }
    }
}
