package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Provides an action for a {@link MenuItem}, including the view that is shown
 * for the item and how the item responds to being selected.
 */
public abstract class ActionProvider {
    /**
     * Set by setSubUiVisibilityListener and cleared by reset. The interface declares no callbacks,
     * so this only marks that a listener is present.
     */
    public SubUiVisibilityListener mSubUiVisibilityListener;
    /**
     * This class never assigns this field; setVisibilityListener is left to subclasses. reset()
     * still clears it, so a subclass that stores the listener here loses it on reset.
     */
    public VisibilityListener mVisibilityListener;
    public final Context mContext;

    /**
     * Listener for a sub-UI of this provider.
     */
    public interface SubUiVisibilityListener {
    }

    /**
     * Interface for being notified that the provider's visibility has
     * changed.
     */
    public interface VisibilityListener {

        /**
         * Called when the provider's visibility changes.
         *
         * @param isVisible Whether it is visible.
         */
        void onActionProviderVisibilityChanged(boolean isVisible);
    }

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public ActionProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns whether the item invoked shows a submenu.
     */
    public abstract boolean hasSubMenu();

    /**
     * Returns whether the provider is visible.
     */
    public abstract boolean isVisible();

    /**
     * Creates the action view for this provider.
     *
     * @param forItem The menu item for which this instance was created.
     * @return The action view.
     */
    public abstract View onCreateActionView(MenuItem forItem);

    /**
     * Performs the default action of the menu item.
     */
    public abstract boolean onPerformDefaultAction();

    /**
     * Prepares a submenu to be shown.
     *
     * @param subMenu the submenu to prepare
     */
    public abstract void onPrepareSubMenu(SubMenu subMenu);

    /**
     * Determines whether this ActionProvider overrides visibility responsibility
     * from the containing item.
     */
    public abstract boolean overridesItemVisibility();

    /**
     * Sets a listener to be notified when the provider's visibility changes.
     *
     * @param listener The listener.
     */
    public abstract void setVisibilityListener(VisibilityListener listener);

    /**
     * Clears both listeners.
     */
    public void reset() {
        // Both listeners become null, so code that calls them must check for null first.
        mVisibilityListener = null;
        mSubUiVisibilityListener = null;
    }

    /**
     * Sets an optional listener for providers that may show sub-UI.
     *
     * @param listener The listener.
     */
    public void setSubUiVisibilityListener(SubUiVisibilityListener listener) {
        mSubUiVisibilityListener = listener;
    }
}
