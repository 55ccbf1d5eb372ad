/*
 * Runs a countdown on a TextView by posting the same tickTask to a Handler once right away and
 * then once per second. The Handler is bound to the looper of the thread that creates the
 * controller. Each tick shows and fades the current remaining value and then decrements it. The
 * first tick that finds zero hides the view and calls the listener. cancel drops any ticks still
 * pending, and setTotalSeconds takes effect only at the next start.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CountdownController {

    public TextView textView;
    public Handler handler = new Handler();
    public int totalSeconds;
    public int remaining;
    public Animation fadeAnimation;

    public OnFinishListener listener;

    // Shows the next number, or hides the view and notifies the listener once the count reaches zero.
    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                textView.setText(remaining + "");
                textView.startAnimation(fadeAnimation);
                remaining--;
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFinish(CountdownController.this);
                }
            }
        }
    };

    public CountdownController(TextView textView, int totalSeconds) {
        this.textView = textView;
        this.totalSeconds = totalSeconds;

        // The default fade goes from opaque to transparent over one second, which matches the
        // spacing between ticks.
        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(1000);
    }

    /**
     * This does not reset remaining and never calls the listener.
     */
    public void cancel() {
        handler.removeCallbacks(tickTask);
        textView.setText("");
        textView.setVisibility(View.GONE);
    }

    public int getRemaining() {
        return remaining;
    }

    public void setAnimation(Animation animation) {
        this.fadeAnimation = animation;
        // A custom animation left at zero duration is stretched to one second, so it still spans a
        // full tick.
        if (fadeAnimation.getDuration() == 0) {
            fadeAnimation.setDuration(1000);
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public void start() {
        // Clears ticks left from an earlier start so two runs don't both decrement the shared
        // remaining counter.
        handler.removeCallbacks(tickTask);
        textView.setText(String.valueOf(totalSeconds));
        textView.setVisibility(View.VISIBLE);
        remaining = totalSeconds;
        handler.post(tickTask);
        // With totalSeconds = 3 there are four posts, at 0, 1000, 2000 and 3000 ms. They show 3, 2
        // and 1, and the last one finds remaining at 0, so it hides the view and notifies the
        // listener.
        for (int i = 1; i <= totalSeconds; i++) {
            handler.postDelayed(tickTask, 1000 * i);
        }
    }

    public interface OnFinishListener {
        void onFinish(CountdownController controller);
    }
}
