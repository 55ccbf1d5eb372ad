/*
 * Checks that the initializer is non-null, then wraps it in a LazyValueImpl returned as a
 * LazyValue.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public class LazyFactory {
    public static final LazyValue lazy(Function0 initializer) {
        ParameterChecks.checkParameterNotNull(initializer, "initializer");
        return new LazyValueImpl(initializer, null, 2, null);
    }
}
