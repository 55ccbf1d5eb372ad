package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import kotlin.coroutines.CoroutineContext;

/**
 * Segment of a queue: id is its id, getNumberOfSlots() its number of slots; onCancellation()
 * cancels a slot and onSlotCleaned() counts a cleaned slot, the segment being removed when all are.
 */
public abstract class LinkedSegment {
    public final long id;
    public volatile LinkedSegment prev;
    public final AtomicInteger pointers;
    public final AtomicInteger cleaned = new AtomicInteger();
    public volatile boolean removed;

    public LinkedSegment(long id, LinkedSegment prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = new AtomicInteger(pointers);
    }

    public abstract int getNumberOfSlots();

    public abstract void onCancellation(int index, Throwable cause, CoroutineContext context);

    public void onSlotCleaned() {
        if (cleaned.incrementAndGet() == getNumberOfSlots()) {
            removed = true;
        }
    }
}
