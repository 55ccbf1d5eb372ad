/*
 * Kotlin property that is also a no-argument function, with its value returned by get().
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public interface ValueSupplier extends KProperty, Function0 {

	Object get();

}
