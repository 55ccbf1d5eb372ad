/*
 * Shows a short countdown before opening RunningActivity; CountdownController draws it in
 * countdownText with a shrink-and-fade animation. onCreate builds the controller through
 * startCountDown and then starts it with restartWithSeconds, so the controller exists before
 * either button can be tapped. start_now jumps to the running screen, add_time restarts the count
 * with six more seconds up to a limit of sixty, and the finish callback also opens the running
 * screen. Back presses are ignored.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import unnamed.CountdownController;
import unnamed.ViewIds;
import unnamed.LayoutRes;

public class CountDownActivity extends BaseActivity implements CountdownController.OnFinishListener, View.OnClickListener {
    public TextView countdownText;

    public CountdownController countDownController;

    public final void stopCountDown() {
        countDownController.cancel();
    }

    /**
     * Three seconds is used both to build the controller and for the first start.
     */
    public final int getInitialSeconds() {
        return 3;
    }
    
    public final void startCountDown() {
        countDownController = new CountdownController(countdownText, getInitialSeconds());

        countDownController.setOnFinishListener(this);
    }

    /**
     * Reuses the existing controller: it sets a fresh animation that scales from 1 to 0 about the
     * centre while fading out, sets the new total, then starts it. Callers stop it first when
     * restarting.
     */
    public final void restartWithSeconds(int totalSec) {
        final AnimationSet animationSet = new AnimationSet(false);
        final ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);

        animationSet.addAnimation(scaleAnim);
        animationSet.addAnimation(alphaAnim);

        countDownController.setAnimation(animationSet);
        countDownController.setTotalSeconds(totalSec);
        countDownController.start();
    }

    public final void openRunningScreen() {
        startActivity(new Intent(this, RunningActivity.class));
        // finish takes the countdown off the back stack, so going back from RunningActivity does
        // not return here.
        finish();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == ViewIds.start_now) {
            // Ignored once less than one second remains, leaving the switch to the finish
            // callback.
            if (countDownController.getRemaining() < 1)
                return;

            stopCountDown();
            openRunningScreen();
        } else if (id == ViewIds.add_time) {
            // Caps the total at 60: with 55 seconds remaining, 55 + 6 = 61 is refused; with 54
            // remaining, the count restarts at 60.
            if (countDownController.getRemaining() + 6 > 60)
                return;

            stopCountDown();
            restartWithSeconds(countDownController.getRemaining() + 6);
        }
    }

    // Back navigation is disabled during the countdown
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_countdown);

        countdownText = findViewById(ViewIds.countdown_text);
        Button startNow = findViewById(ViewIds.start_now), addTime = findViewById(ViewIds.add_time);
        startNow.setOnClickListener(this);
        addTime.setOnClickListener(this);

        startCountDown();
        restartWithSeconds(getInitialSeconds());
    }

    @Override
    public void onFinish(CountdownController controller) {
        openRunningScreen();
    }
}
