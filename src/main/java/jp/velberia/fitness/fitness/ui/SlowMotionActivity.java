/*
 * Shows a full-screen slow-motion player for the actions passed in through the Intent. A
 * SlowMotionView handles playback, navigation and layout. The starting index comes from saved
 * state when it exists and from the Intent otherwise, and it is saved again on each state save.
 * Lifecycle callbacks pause and resume playback and background music, and TV remote keys move
 * between actions.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;

import unnamed.Logger;
import unnamed.SlowMotionView;

/**
 * スローモーション
 * <p/>
 * アクションはIntentで受け取って動的に作成する
 */
public class SlowMotionActivity extends BaseActivity {
    public SlowMotionView view;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("SlowMotionActivity", "Slow motion onConfigurationChanged called");
        // Runs when a configuration change is handled in place. Playback is paused before the
        // views are inflated again for the new screen state, then the current action is rebound
        // and the controls are set to hide after a delay.
        view.pausePlayback();
        view.setScreenStatus(this);
        view.inflateViews();
        view.bindCurrent();
        view.delayHide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全画面表示にする
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);

        view = new SlowMotionView(this);
        final ArrayList items = getIntent().getParcelableArrayListExtra("str_actions");
        final int currentIndex = getIntent().getIntExtra("str_action_index", 0);

        // A saved index takes priority over the Intent extra, so after the activity is recreated
        // the user stays on the action they were viewing.
        final int firstIndex = savedInstanceState != null ? savedInstanceState.getInt
                ("index") : currentIndex;
        view.setItems(firstIndex, items);


        setContentView(view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view.stopPlayback();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // TVではキー操作で前後のアクションへ移動する
        if (app.isTv()) {
            // Left and rewind move back, and right and fast-forward move forward. The key event is
            // still passed to the superclass in every case.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    view.navigate(false, true);
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    view.navigate(true, true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    view.navigate(false, true);
                    break;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    view.navigate(true, true);
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", view.getIndex());
    }

    @Override
    public void onStart() {
        super.onStart();
        view.resumeBgm();
        view.resumePlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        view.pauseBgm();
        view.pausePlayback();
    }
}
