/*
 * Declares a handler for exceptions a coroutine did not catch, found in a coroutine context under
 * the shared HandlerKey that Key points to.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * Handles an exception a coroutine did not catch.
 */
public interface CoroutineErrorHandler {
    CoroutineErrorHandler.HandlerKey Key = CoroutineErrorHandler.HandlerKey.INSTANCE;

    void handleException(CoroutineContext context, Throwable exception) throws ReflectiveOperationException;

    final class HandlerKey implements CoroutineContext.Key {
        /**
         * One shared instance, so every lookup uses the same key object.
         */
        public static final CoroutineErrorHandler.HandlerKey INSTANCE = new CoroutineErrorHandler.HandlerKey();
    }
}
