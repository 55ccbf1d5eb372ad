package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends LinkedSegment {
    /**
     * Sized by SemaphoreDefaults.segmentSize(), the same value getNumberOfSlots() returns.
     */
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray(SemaphoreDefaults.segmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int getNumberOfSlots() {
        return SemaphoreDefaults.segmentSize();
    }

    @Override
    public void onCancellation(int i, Throwable throwable, CoroutineContext coroutinecontext) {
        // The throwable and context are not used; slot i only gets the cancelled marker before onSlotCleaned()
        // runs.
        getAcquirers().set(i, SemaphoreDefaults.cancelledMarker());
        onSlotCleaned();
    }

    public final AtomicReferenceArray getAcquirers() {
        return acquirers;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("SemaphoreSegment[id=").append(id).append(", hashCode=").append(hashCode()).append(']').toString();
    }


}
