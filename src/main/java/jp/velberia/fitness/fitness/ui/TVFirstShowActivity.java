/*
 * Plays a first-launch introduction on TV: title lines and a button fade and slide into view in
 * four timed steps, and the button leads to the category list. startStepAnimation restarts itself
 * every 500 ms and advances step each time. Meanwhile onAnimationEnd counts finished animations in
 * animationIndex and makes each group stay visible. Pressing the button sets the first-start flag
 * in preferences and closes this screen.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import unnamed.Logger;
import unnamed.LayoutRes;
import unnamed.ViewIds;

public class TVFirstShowActivity extends TVBaseActivity implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = "TVFirstShowActivity";

    /**
     * step picks which views the next animation targets (0 to 3); animationIndex counts finished
     * animations and picks which views to reveal, relying on them ending in the order they
     * started.
     */
    public int step = 0;
    public int animationIndex = 0;

    public TextView titleText1;
    public TextView titleText2;
    public TextView titleText3;
    public TextView titleText4;
    public Button premiumButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tv_activity_first_show);
        bindViews();
        startStepAnimation();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.premium_button) {
            Intent intent = new Intent(this, TVCategoryActivity.class);
            startActivity(intent);
            // Sets the first-start flag in preferences, then finishes so that back does not return
            // here.
            app.preferences.setFireTvFirstStartFlag(true);
            app.sessionTracker.trackEvent("FirstStart", "Go to course list");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        app.sessionTracker.trackEvent("FirstStart", "Back to home");
        super.onBackPressed();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Each finished animation reveals its group of views; the button gets its click listener
        // only here, so it cannot be pressed before it appears.
        switch (animationIndex) {
            case 0:
                titleText1.setVisibility(View.VISIBLE);
                break;
            case 1:
                titleText2.setVisibility(View.VISIBLE);
                titleText3.setVisibility(View.VISIBLE);
                break;
            case 2:
                premiumButton.setVisibility(View.VISIBLE);
                premiumButton.setOnClickListener(this);
                break;
            case 3:
                titleText4.setVisibility(View.VISIBLE);
                break;
        }
        animationIndex++;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public final void bindViews() {
        titleText1 = (TextView) this.findViewById(ViewIds.text_1);
        titleText2 = (TextView) this.findViewById(ViewIds.text_2);
        titleText3 = (TextView) this.findViewById(ViewIds.text_3);
        titleText4 = (TextView) this.findViewById(ViewIds.text_4);
        premiumButton = (Button) this.findViewById(ViewIds.premium_button);
    }

    public final void startStepAnimation() {
        // Define animation.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Slides the view up from one of its own heights below its place while fading alpha from 0
        // to 1 over 1000 ms; the true flag makes both animations share the set's interpolator.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(animation);
        animationSet.setAnimationListener(this);
        animationSet.setDuration(1000);

        // Start animation.
        switch (step) {
            case 0:
                titleText1.startAnimation(animationSet);
                break;
            case 1:
                titleText2.startAnimation(animationSet);
                titleText3.startAnimation(animationSet);
                break;
            case 2:
                premiumButton.startAnimation(animationSet);
                break;
            case 3:
                titleText4.startAnimation(animationSet);
                break;
        }

        // Schedules the next step 500 ms later until step 3 has started, so steps begin at about
        // 0, 500, 1000 and 1500 ms; each lasts 1000 ms, so they overlap.
        if (step < 3) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    step++;
                    Logger.log(TAG, "The next step is " + step);
                    startStepAnimation();
                }
            }, 500);
        }
    }
}
