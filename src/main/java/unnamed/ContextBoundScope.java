/*
 * Holds one coroutine context given at construction and returns that same context from getContext;
 * it is never reassigned.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * A scope over a fixed context.
 */
public final class ContextBoundScope implements ContextProvider {
    public final CoroutineContext context;

    public ContextBoundScope(CoroutineContext context) {
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }
}
