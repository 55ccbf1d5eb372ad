/*
 * Abstract ChartData subclass whose two constructors hand an Option array or a List straight to
 * ChartData.
 */
package unnamed;

import java.util.List;

public abstract class AbstractOptionGroup extends ChartData {

   public AbstractOptionGroup(Option... options) {
      super(options);
   }

   public AbstractOptionGroup(List options) {
      super(options);
   }

}
