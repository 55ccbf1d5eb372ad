/*
 * Gives access to a single Kotlin coroutine context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

public interface ContextProvider {
  CoroutineContext getContext();
}
