package unnamed;

import com.google.common.util.concurrent.AbstractFuture;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future whose result is set from outside: o() sets the value, p() the failure, q() takes the
 * result of another future.
 */
public abstract class t extends AbstractFuture {
    public boolean o(Object value) {
        return set(value);
    }

    public boolean p(Throwable throwable) {
        return setException(throwable);
    }

    public boolean q(ListenableFuture future) {
        return setFuture(future);
    }
}
