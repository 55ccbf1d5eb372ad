package unnamed;

import android.transition.Transition;
import android.transition.TransitionSet;

/**
 * A set of transitions; setMode(1) plays them one after another.
 */
public class SettingsBuilder extends TransitionSet {
    public SettingsBuilder setMode(int mode) {
        setOrdering(mode);
        return this;
    }

    public SettingsBuilder addItem(Transition transition) {
        addTransition(transition);
        return this;
    }
}
