package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Node of a lock-free list; its next link is null, the next node, or CLOSED.
 */
public abstract class ListNode {
    public final AtomicReference next = new AtomicReference();

    public static Object nextOrClosed(ListNode node) {
        return node.next.get();
    }

    public boolean markAsClosed() {
        return next.compareAndSet(null, SegmentList.getClosed());
    }
}
