/*
 * Extends the platform ChangeBounds transition so that each bounds animation it creates starts
 * after a delay chosen per view. Callers fill the public lookup tables and defaultDelay before the
 * transition runs. createAnimator then asks getDelayFor about the ending view and uses the answer
 * as the animator's start delay.
 */
package unnamed;

import android.animation.Animator;
import android.transition.ChangeBounds;
import android.transition.TransitionValues;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class DelayedChangeBounds extends ChangeBounds {

    /**
     * Used when no table matches; as an int field it starts at 0.
     */
    public int defaultDelay;

    /**
     * Keyed by View instance; values must be Integer because getDelayFor casts them.
     */
    public final HashMap viewDelays = new HashMap();

    public final SparseIntArray idDelays = new SparseIntArray();

    public final HashMap classDelays = new HashMap();

    // Looks up the delay by view, then by view id, then by class name, else the default.
    public final int getDelayFor(View view) {
        Integer view_delay = (Integer) this.viewDelays.get(view);
        if (view_delay != null) {
            return view_delay.intValue();
        }
        // -1 is the not-found default, so an id mapped to -1 falls through to the class and
        // default lookups.
        int id_delay = this.idDelays.get(view.getId(), -1);
        if (id_delay != -1) {
            return id_delay;
        }
        Object class_delay = this.classDelays.get(view.getClass().getName());
        if (class_delay != null) {
            return ((Integer) class_delay).intValue();
        }
        return this.defaultDelay;
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        Animator anim = super.createAnimator(sceneRoot, startValues, endValues);
        // No delay is set when the superclass returns no animator or there is no end view to look
        // it up for.
        if (!(anim == null || endValues == null || endValues.view == null)) {
            anim.setStartDelay((long) getDelayFor(endValues.view));
        }
        return anim;
    }
}
