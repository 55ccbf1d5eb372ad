/*
 * Converts between boxed results and state objects. A success stays as the plain value, or is
 * paired with a cancellation callback in CallbackState. A failure becomes a FailedState that
 * carries its throwable, and recoverFailure turns that FailedState back into a boxed failure.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class ResultsKt {
    public static final Object mapResult(Object value, Function1 onCancellation) {
        Throwable cause = ResultBox.exceptionOrNull(value);
        if (cause == null) {
            // A CallbackState is created only when a callback is given; otherwise the value is
            // returned as it is.
            Object result = onCancellation != null ? new CallbackState(value, onCancellation) : value;
            return result;
        }
        return new FailedState(cause, false, 2, null);
    }

    public static Object mapResult(Object value, Function1 onCancellation, int mask, Object marker) {
        // If bit 1 of the mask is set, the callback is replaced by null, and the marker is
        // ignored. For example, with mask 1 a success comes back unwrapped.
        if ((mask & 1) != 0) {
            onCancellation = (Function1) null;
        }
        return mapResult(value, onCancellation);
    }

    public static final Object wrapFailure(Object value, CancellableCallback callback) {
        Throwable cause = ResultBox.exceptionOrNull(value);
        if (cause == null) {
            return value;
        }
        return new FailedState(cause, false, 2, null);
    }

    /**
     * Any state that is not a FailedState is boxed as a success value.
     */
    public static final Object recoverFailure(Object state, CoroutineCallback callback) {
        if (state instanceof FailedState) {
            return ResultBox.wrap(ResultFailures.createFailure(((FailedState) state).cause));
        }
        return ResultBox.wrap(state);
    }
}
