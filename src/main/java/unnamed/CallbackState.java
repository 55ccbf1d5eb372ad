package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A completed value with the handler to call if it is cancelled before delivery.
 */
public final class CallbackState {
    public final Object result;
    public final Function1 onCancellation;

    public CallbackState(Object result, Function1 onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }
}
