/*
 * Runs an ObjectAnimator that drives the property named phaseY on this object from 0 to 1 over the
 * given number of milliseconds. Each frame is forwarded to the stored update listener. Each
 * startAnimation call starts a new animator, and the scale getters return the fields, which start
 * at 1.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class WaveAnimator {
    public float scaleX = 1f;
    public float scaleY = 1f;
    public ValueAnimator.AnimatorUpdateListener updateListener;

    public WaveAnimator(ValueAnimator.AnimatorUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void startAnimation(int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "phaseY", 0f, 1);
        animator.setDuration(duration);
        animator.addUpdateListener(updateListener);
        animator.start();
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }
}
