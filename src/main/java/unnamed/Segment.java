package unnamed;

/**
 * List node with an id that can be removed.
 */
public abstract class Segment extends ListNode {
    public final long id;
    public volatile boolean removed;

    public Segment(long id) {
        this.id = id;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean casNext(Segment value) {
        return next.compareAndSet(null, value);
    }

    public void remove() {
        removed = true;
    }
}
