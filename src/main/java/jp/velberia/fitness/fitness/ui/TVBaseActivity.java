/*
 * Common base for TV screens. It keeps the application object, paints the navigation bar black,
 * and resumes image requests in onStart and pauses them in onStop.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ColorRes;
import unnamed.ImageManager;

public abstract class TVBaseActivity extends FragmentActivity {
    public BaseApplication app;
    public BackPressHandler backHandler;

    public interface BackPressHandler {
        boolean handleBack();
    }

    @Override
    public void onBackPressed() {
        // With no handler set, back works normally. A set handler returns true to let the default
        // back action run or false to consume the press.
        if (backHandler == null) {
            super.onBackPressed();
        } else {
            if (backHandler.handleBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        getWindow().setNavigationBarColor(getResources().getColor(ColorRes.black));
    }

    @Override
    public void onStart() {
        super.onStart();
        ImageManager.resumeRequests(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ImageManager.pauseRequests(this);
    }

    public void setBackHandler(BackPressHandler backHandler) {
        this.backHandler = backHandler;
    }
}
