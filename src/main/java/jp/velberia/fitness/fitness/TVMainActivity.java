/*
 * TV splash screen that waits for start-up loading before moving on. Two ContentObservers on the
 * same notification name each set a flag, and once both are set tryNavigate posts message 0 to
 * DelayHandler. DelayHandler re-posts that message until 3000 ms have passed since startTime, then
 * opens the next screen once. A message posted in onCreate for 10 s later moves on even if no
 * notification comes. Inside a fixed calendar window, onCreate also swaps the logo for a morning
 * or evening background.
 */
package jp.velberia.fitness.fitness;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import jp.velberia.fitness.fitness.ui.TVBaseActivity;
import jp.velberia.fitness.fitness.ui.TVCategoryActivity;
import jp.velberia.fitness.fitness.ui.TVFirstShowActivity;

import unnamed.DatabaseManager;
import unnamed.DrawableRes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ViewIds;

/**
 * TV launch screen. It stays at least 3 s and then opens the first-run intro or the category
 * screen at most once.
 */
public class TVMainActivity extends TVBaseActivity {
    /**
     * Each flag is set by its own observer, and navigation waits for both.
     */
    private boolean firstReady = false;
    private boolean secondReady = false;
    private boolean categoryOpened = false;

    /**
     * Keeps a weak reference so pending messages are dropped once the activity is gone.
     */
    private static class DelayHandler extends Handler {
        private WeakReference activityRef;

        public DelayHandler(TVMainActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            TVMainActivity activity = (TVMainActivity) activityRef.get();
            if (activity == null)
                return;
            if (msg.what == 0) {
                // Example: a message handled 1200 ms after start is re-posted for 1800 ms later,
                // so it arrives at 3000 ms.
                long delta = System.currentTimeMillis() - activity.startTime;
                if (delta < 3000) {
                    sendEmptyMessageDelayed(0, 3000 - delta);
                } else if (!activity.isFinishing() || !activity.isDestroyed()) {
                    // Message 0 can come from tryNavigate and from the 10 s fallback. This flag
                    // starts the next screen only once: the first-run intro until its button was
                    // pressed, then the category screen.
                    if (!activity.categoryOpened) {
                        activity.categoryOpened = true;
                        // isFireTvFirstStartFlag true goes to the category screen, false to the
                        // first-run intro.
                        activity.startActivity(new Intent(activity, activity.app.preferences.isFireTvFirstStartFlag() ? TVCategoryActivity.class : TVFirstShowActivity.class));
                        activity.app.deviceIdMissing = true;
                        activity.finish();
                    }
                }
            }
        }
    }

    private ContentObserver firstObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.debug("TVMainActivity", "First start 1");
            firstReady = true;
            tryNavigate();
        }
    };

    private ContentObserver secondObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.debug("TVMainActivity", "First start 2");
            secondReady = true;
            tryNavigate();
        }
    };

    /**
     * Returns until both observers have fired. After more than 1000 ms since start the message
     * goes at once, earlier it is delayed 500 ms, and in either case the handler holds it back
     * until 3000 ms.
     */
    private void tryNavigate() {
        if (!firstReady || !secondReady)
            return;
        if (System.currentTimeMillis() - startTime > 1000) {
            handler.sendEmptyMessage(0);
        } else {
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Does not call super, so the back key cannot close the splash while it waits.
     */
    @Override
    public void onBackPressed() {
        Logger.debug("TVMainActivity", "Disable back key");
    }

    private DelayHandler handler;

    /**
     * Set in onCreate before the observers register; every delay check is measured from it.
     */
    private long startTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.tv_activity_main);
        handler = new DelayHandler(this);
        startTime = System.currentTimeMillis();
        // The start-up loads of the application (the app config, then the billing connection)
        // both end in querySubscriptions, which notifies dummy_billing.
        DatabaseManager.registerObserver("dummy_billing", firstObserver);
        DatabaseManager.registerObserver("dummy_billing", secondObserver);
        RelativeLayout logoLayout = findViewById(ViewIds.logo_layout);
        ImageView logoView = findViewById(ViewIds.logo);
        // Both window bounds are built on this Calendar from the current time. The second bound
        // keeps 12:00:00 from the first, and MILLISECOND is never set, so both carry the current
        // millisecond.
        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTimeInMillis();
        calendar.set(Calendar.YEAR, 2019);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        calendar.set(Calendar.DATE, 26);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long time1 = calendar.getTimeInMillis();
        calendar.set(Calendar.YEAR, 2021);
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(Calendar.DATE, 16);
        long time2 = calendar.getTimeInMillis();
        // Inside the window the logo is hidden and the background follows the local hour: hours 6
        // through 18 inclusive give start_am and other hours give start_pm, so 18:59 is am and
        // 19:00 is pm.
        if (current >= time1 && current <= time2) {
            logoView.setVisibility(View.GONE);
            calendar.setTimeInMillis(current);
            logoLayout.setBackgroundResource((calendar.get(Calendar.HOUR_OF_DAY) >= 6 && calendar.get(Calendar.HOUR_OF_DAY) <= 18) ? DrawableRes.start_am : DrawableRes.start_pm);
        }
        // Fallback: message 0 arrives after 10 s even if the observers never fire.
        handler.sendEmptyMessageDelayed(0, 10000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops later notifications from touching the flags or handler of a
        // destroyed activity.
        DatabaseManager.unregisterObserver(firstObserver);
        DatabaseManager.unregisterObserver(secondObserver);
    }
}
