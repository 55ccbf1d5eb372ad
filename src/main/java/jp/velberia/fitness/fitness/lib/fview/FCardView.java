/*
 * A card that lifts while pressed. Its own touch listener animates translationZ to 16 px on press
 * and back to 0 on release or cancel, each over 150 ms.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.cardview.widget.CardView;

public class FCardView extends CardView implements View.OnTouchListener {

    public FCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);

    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float targetElevation;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                targetElevation = 16f;
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationZ", targetElevation);
                anim.setDuration(150L);
                // The lift decelerates on the way up, and the return accelerates on the way down.
                anim.setInterpolator(new DecelerateInterpolator());
                anim.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                targetElevation = 0f;
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationZ", targetElevation);
                anim2.setDuration(150L);
                anim2.setInterpolator(new AccelerateInterpolator());
                anim2.start();
                break;
        }
        // Returning false leaves the event unconsumed, so the card's normal touch handling,
        // including clicks, still runs.
        return false;
    }
}
