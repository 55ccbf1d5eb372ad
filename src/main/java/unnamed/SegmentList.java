/*
 * Walks linked nodes whose next link can be sealed with the shared closed marker. One walk moves
 * to the last node and seals it. The other advances through segments by id, appends new segments
 * with compare-and-set when it reaches the end, and reports the closed marker if the list was
 * sealed.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class SegmentList {
    public static final ThreadScope closed = new ThreadScope("CLOSED");

    public static final ThreadScope getClosed() {
        return closed;
    }

    // Walks to the last node, marks it as closed and returns it
    public static final ListNode findTail(ListNode current) {
        ListNode curr = current;
        while (true) {
            Object next = ListNode.nextOrClosed(curr);
            if (next == SegmentList.getClosed()) return curr;
            ListNode nextNode = (ListNode) next;
            if (nextNode == null) {
                // If marking fails, the loop retries from the same node and reads its next link
                // again.
                if (curr.markAsClosed()) return curr;
                continue;
            }
            curr = nextNode;
        }
    }

    public static final Object findSegmentOrCreate(Segment current, long id, Function2 createNewSegment) {
        Segment curr = current;
        // Advances past segments with smaller ids and past removed ones. For example, from id 4
        // with target 6 and no successors, it creates segments 5 and then 6.
        while (curr.id < id || curr.isRemoved()) {
            Object next = ListNode.nextOrClosed(curr);
            if (next == SegmentList.getClosed()) return SegmentResult.wrap(closed);
            Segment nextNotNull = (Segment) next;
            if (nextNotNull == null) {
                // Try to create new segment
                nextNotNull = (Segment) createNewSegment.invoke(curr.id + 1L, curr);
                // If the compare-and-set loses, the segment just created is dropped and the loop
                // reads next again.
                if (!curr.casNext(nextNotNull)) {
                    continue;
                }
                if (curr.isRemoved()) curr.remove();
            }
            curr = nextNotNull;
        }
        return SegmentResult.wrap(curr);
    }
}
