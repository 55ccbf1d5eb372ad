/*
 * Runs a course in a full-screen player view and acts as that view's `MediaControl`. The course
 * comes from the "course_detail" intent extra, and its sections, groups and entries are flattened
 * into one action list that the player reads through `getActions` and `getActionItem`. Lifecycle
 * events are passed on to the player: pause and resume, saving and restoring state, and destroy.
 * Player callbacks are recorded as tracking events. When the course ends, `onFinish` returns an
 * exercise log as the result on TV, or opens `FeelActivity` on other devices.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;

import unnamed.ActionItem;
import unnamed.Course;
import unnamed.CourseLog;
import unnamed.CourseSection;
import unnamed.AccountHelper;
import unnamed.DialogUtils;
import unnamed.DownloadItem;
import unnamed.FileUtils;
import unnamed.FPlayerLayout;
import unnamed.ItemBatch;
import unnamed.Logger;
import unnamed.MediaControl;
import unnamed.StringResourceIds;

public class PlayerActivity extends BaseActivity implements MediaControl {
    private AccountHelper stateHelper;
    private Course courseDetail;
    private final ArrayList<ActionItem> actions = new ArrayList<>();
    private FPlayerLayout playerView;

    @Override
    public void onBackPressed() {
        // Back does not call `super`, so it never closes the screen directly. The press only goes
        // to the player view.
        playerView.refreshProgress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateHelper = new AccountHelper(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        courseDetail = getIntent().getParcelableExtra("course_detail");

        // The flattening order is section order, then group order, then entry order. Positions
        // that the player passes back index this list.
        for (CourseSection section : courseDetail.sections) {
            for (ItemBatch batch : section.groups) {
                actions.addAll(batch.entries);
            }
        }

        playerView = new FPlayerLayout(this);
        // The player gets `savedInstanceState` so it can restore what it wrote in `saveState`.
        playerView.setData(courseDetail.id, courseDetail.configFileName, savedInstanceState);
        playerView.setIMediaControl(this);
        setContentView(playerView);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The mute warning appears only on first creation, not again after a configuration change.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                && savedInstanceState == null) {
            stateHelper.showToastResource(StringResourceIds.toast_mute);
        }

        String message = "videoplayer courseId" + courseDetail.id + " videostart";
        app.sessionTracker.trackEvent("PlayerActivity", message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes reach the player only on TV. `super` still gets every key, so default handling
        // stays.
        if (app.isTv()) {
            playerView.onKeyDown(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is marked as backgrounded before pausing. The pause toggle is skipped once
        // the player has been destroyed.
        playerView.setIsBackground(true);
        if (!playerView.isDestroyed()) {
            playerView.togglePause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerView.setIsBackground(false);
        // Resume clears the playing flag and sends the resume intent. Playback restarts only if
        // the player reports it was in a playing state.
        playerView.clearPlaying();
        playerView.sendResumeIntent();
        if (playerView.isPlayingState()) {
            playerView.resumeFromPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        playerView.saveState(outState);
    }

    @Override
    public ArrayList<ActionItem> getActions() {
        return actions;
    }

    @Override
    public Course getCourseInfo() {
        return courseDetail;
    }

    @Override
    public DownloadItem getActionItem(int position) {
        // image
        ActionItem item = actions.get(position + 1);

        DownloadItem imageItem = new DownloadItem();
        imageItem.url = item.smallImage;
        imageItem.parseNameFromUrl();

        imageItem.type = 3;

        // The local path is the image directory plus the name parsed from the small-image URL.
        imageItem.localPath = FileUtils.getImageDir() + imageItem.getFullName();

        return imageItem;
    }

    @Override
    public boolean hasSlowMotion() {
        return false;
    }

    /**
     * Cancelling does not stop playback here. It asks for confirmation first, and the dialog's
     * button does the teardown.
     */
    @Override
    public void onCancel(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback cancel");
        showQuitDialog(itemId, time);
    }

    @Override
    public void onMoveNext(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback moveNext");

        String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s nextbuttonpressed";
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onMovePrevious(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback movePre");

        String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s previousbuttonpressed";
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onSlowMotionStart(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback slowMotionStart");

        String message = "actionId" + itemId + "time" + time + "s slowmotion clicked";
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onVideoPause(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback pause");

        String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s videopause";
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onVideoResume(long itemId, int time) {
        Logger.debug("PlayerActivity", "Callback resume");

        String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s videoresume";
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onBgmSwitch(long itemId, int time, boolean isOn) {
        Logger.debug("PlayerActivity", "Callback bgmSwitch");

        String message = ((isOn) ? "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s BGMon" : "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s BGMoff");
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onChangeVolume(long itemId, int time, int countVolume, int voiceVolume, int bgmVolume) {
        Logger.debug("PlayerActivity", "Callback changeVolume");

        // A value of -1 means that channel did not change. Each changed channel logs its own
        // event. For example, (5, -1, 3) records a count event and a BGM event.
        if (countVolume != -1) {
            String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s CountVolSetTo " + countVolume;
            app.sessionTracker.trackEvent("PlayerActivity", message);

        }
        if (voiceVolume != -1) {
            String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s VoiceVolSetTo " + voiceVolume;
            app.sessionTracker.trackEvent("PlayerActivity", message);
        }
        if (bgmVolume != -1) {
            String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s BGMVolSetTo " + bgmVolume;
            app.sessionTracker.trackEvent("PlayerActivity", message);
        }

    }

    @Override
    public void onChangeBgm(long itemId, int time, String changeString) {
        Logger.debug("PlayerActivity", "Callback changeBGM");

        String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s SetBGMto " + changeString;
        app.sessionTracker.trackEvent("PlayerActivity", message);

    }

    @Override
    public void onFinish(Intent intent) {
        // On TV the result goes back to the caller as a finished `CourseLog` carrying calories and
        // section count from the player data, type 100 and duration -1.
        if (app.isTv()) {
            CourseLog log = new CourseLog();
            log.userId = app.preferences.getUserId();
            log.sessionId = app.preferences.getSessionId();
            log.courseId = courseDetail.id;
            log.type = 100;
            log.finished = true;
            int[] raw = playerView.getExerciseData();
            log.calorie = raw[0];
            log.sectionCount = raw[1];
            log.endTime = System.currentTimeMillis();
            log.duration = -1;
            intent.putExtra("str_exercise_record", log);
            setResult(RESULT_OK, intent);
        } else {
            // On other devices the same intent is redirected to `FeelActivity` with the course,
            // calories, section count, time, and the forwarded course count (0 if missing). The
            // player is destroyed before `finish`.
            intent.setClass(this, FeelActivity.class);
            intent.putExtra("course_detail", courseDetail);
            int[] raw = playerView.getExerciseData();
            intent.putExtra("course_calorie", raw[0]);
            intent.putExtra("section_count", raw[1]);
            intent.putExtra("course_time", raw[2]);
            intent.putExtra("str_course_count", getIntent().getIntExtra("str_course_count", 0));
            startActivity(intent);
            playerView.destroy();
        }
        finish();
    }

    private void showQuitDialog(final long itemId, final int time) {
        // Both branches do the same teardown when confirmed: reset playback, destroy the player,
        // record the quit event, then finish. Only the dialog differs: a confirm dialog with the
        // TV text on TV, and an OK message elsewhere.
        if (app.isTv()) {
            DialogUtils.showConfirm(PlayerActivity.this,
                    getString(StringResourceIds.tv_premium_course_back_alert), null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playerView.resetPlayback();
                            playerView.destroy();

                            String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s videoquit";
                            app.sessionTracker.trackEvent("PlayerActivity", message);

                            finish();
                        }
                    });
        } else {
            stateHelper.showOkMessage(
                    getString(StringResourceIds.player_quit_dialog),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            playerView.resetPlayback();
                            playerView.destroy();

                            String message = "videoplayer courseId" + courseDetail.id + " actionId" + itemId + " time " + time + "s videoquit";
                            app.sessionTracker.trackEvent("PlayerActivity", message);

                            finish();
                        }
                    });
        }
    }
}
