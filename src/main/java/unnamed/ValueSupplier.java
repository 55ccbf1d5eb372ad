package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * get() supplies the current value.
 */
public interface ValueSupplier extends KProperty, Function0 {

	Object get();

}
