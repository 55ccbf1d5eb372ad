/*
 * Abstract Kotlin function type whose subclasses must handle a thrown error.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public abstract class ErrorCallback implements Function1 {
    public abstract void onError(Throwable throwable);
}
