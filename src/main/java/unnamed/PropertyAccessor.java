/*
 * A property read against one receiver: get returns its value and getDelegate its delegate, and it
 * also acts as a Function1.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface PropertyAccessor extends ReflectProperty, Function1 {
   Object get(Object receiver);

   Object getDelegate(Object receiver);

   PropertyAccessor.Getter getGetter();

   
   public interface Getter extends ReflectProperty.Getter, Function1 {
   }
}
