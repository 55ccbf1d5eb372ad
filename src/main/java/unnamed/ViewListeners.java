/*
 * Reaches a view's click listener by reflection on View's private listener-info holder, and
 * returns null whenever a field is absent or cannot be read.
 */
package unnamed;

import android.view.View;
import java.lang.reflect.Field;

public abstract class ViewListeners {
    /**
     * The click listener already set on a view, read from the view's listener info.
     */
    public static View.OnClickListener getExistingOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            // The field is looked up on the holder's own runtime class.
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
