/*
 * Bit flags for a setting, packed into a long. decode turns a bit mask back into the set of flags
 * whose bits are present.
 */
package unnamed;

import java.util.EnumSet;
import java.util.Iterator;

public enum SettingFlag {
   None(0),
   Enabled(1),
   RequireConfirm(2);

   public static final EnumSet all = EnumSet.allOf(SettingFlag.class);

   public final long value;

   private SettingFlag(long value) {
      this.value = value;
   }

   public static EnumSet decode(long value) {
      EnumSet flagSet = EnumSet.noneOf(SettingFlag.class);
      Iterator iterator = all.iterator();

      while(iterator.hasNext()) {
         SettingFlag flag = (SettingFlag)iterator.next();
         // None has value 0, so it never appears in a decoded set. For example, mask 3 decodes to
         // Enabled and RequireConfirm.
         if((flag.getValue() & value) != 0L) {
            flagSet.add(flag);
         }
      }

      return flagSet;
   }

   public long getValue() {
      return this.value;
   }
}
