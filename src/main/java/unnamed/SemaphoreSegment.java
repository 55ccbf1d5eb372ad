package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

public final class SemaphoreSegment extends LinkedSegment {
    /**
     * Sized by SemaphoreDefaults.segmentSize(), the same value n() returns.
     */
    public final AtomicReferenceArray f = new AtomicReferenceArray(SemaphoreDefaults.segmentSize());

    public SemaphoreSegment(long l, SemaphoreSegment semaphoresegment, int  i) {
        super(l, semaphoresegment, i);
    }

    @Override
    public int n() {
        return SemaphoreDefaults.segmentSize();
    }

    @Override
    public void o(int i, Throwable throwable, CoroutineContext coroutinecontext) {
        // The throwable and context are not used; slot i only gets the cancelled marker before p()
        // runs.
        r().set(i, SemaphoreDefaults.cancelledMarker());
        p();
    }

    public final AtomicReferenceArray r() {
        return f;
    }

    @Override
    public String toString() {
        return (new StringBuilder()).append("SemaphoreSegment[id=").append(c).append(", hashCode=").append(hashCode()).append(']').toString();
    }


}
