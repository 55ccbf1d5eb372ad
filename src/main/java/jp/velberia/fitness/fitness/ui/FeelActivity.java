/*
 * Closes a finished course workout: shows its minutes, sections and calories, asks for one of five
 * feel ratings, shows progress toward the next fitness level and saves the result as a CourseLog.
 * onCreate builds the record from intent extras, then runs view setup, end-sound loading, level
 * progress and, on a fresh start only, the week-streak check, in that order. Database, download
 * and medal work runs on BaseApplication.executor and reports back through FeelHandler messages: 0
 * after a successful save, 1 on save failure, 2 for the comment guide, 3 for a milestone and 4 for
 * the level bar. The rating held in exerciseRecord.feel drives the animation, the back and share
 * paths and the saved instance state.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.LevelProgressView;

import unnamed.NetworkUtils;
import unnamed.CourseLog;
import unnamed.Course;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DownloadItem;
import unnamed.DrawableRes;
import unnamed.ExerciseSummary;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MedalParser;
import unnamed.ReminderManager;
import unnamed.SoundManager;
import unnamed.StringResourceIds;
import unnamed.VideoDownloader;
import unnamed.ViewIds;

public class FeelActivity extends BaseActivity
        implements View.OnClickListener, AlphaAnimation.AnimationListener, SoundManager.SoundLoadCallback {
    public static class FeelHandler extends Handler {
        /**
         * Weak reference, so queued messages neither keep a finished activity alive nor act on it;
         * after collection they are dropped.
         */
        public WeakReference<FeelActivity> activityRef;

        public FeelHandler(FeelActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            FeelActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Posted only after saveExerciseRecord stored the record; the app-level
                        // upload and record request are started before the screen closes.
                        activity.app.uploadExercisesIfNeeded();
                        activity.app.requestExerciseRecords();
                        activity.finish();
                        return;
                    case 1:
                        FeelActivity.getToastHelper(activity).showToastResource(StringResourceIds.feel_error_toast);
                        return;
                    case 2:
                        FeelActivity.getToastHelper(activity).showCommentGuide();
                        return;
                    case 3:
                        // The milestone from checkWeekStreak arrives boxed as a Long; the dialog
                        // shows at once and the medal unlock runs on the worker thread.
                        long milestone = (long)msg.obj;
                        FeelActivity.getToastHelper(activity).showRankUpDialog(0, milestone);
                        BaseApplication.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                MedalParser.unlockMedal(activity.app, milestone);
                            }
                        });
                        return;

                    case 4:
                        // msg.obj is the index of the first level not yet reached; arg1 and arg2,
                        // set by showCourseProgress, are the minutes done inside the current band
                        // and the band width, so arg1 20 and arg2 30 show 20 of 30 with 10 minutes
                        // left.
                        int level = (int)msg.obj;
                        // An index equal to the level count shows a full bar with the max text
                        // instead of minutes left.
                        if (level == FeelActivity.getLevels(activity).size()) {
                            FeelActivity.getLevelProgress(activity).setMax(1);
                            FeelActivity.getLevelProgress(activity).setProgress(1);
                            FeelActivity.getLevelProgress(activity).setText(activity.getString(StringResourceIds.feel_level_max));
                        } else {
                            FeelActivity.getLevelProgress(activity).setProgress(msg.arg1);
                            FeelActivity.getLevelProgress(activity).setMax(msg.arg2);
                            FeelActivity.getLevelProgress(activity).setText(activity.getString(StringResourceIds.feel_level, String.valueOf(msg.arg2 - msg.arg1)));
                        }
                        // The image is that of the last level passed: index i uses the note of
                        // levels[i-1] as its URL, and index 0, with no level passed, falls back to
                        // the image URL kept in preferences.
                        ExerciseSummary summary = null;
                        if (level != 0) {
                            summary = FeelActivity.getLevels(activity).get(level - 1);
                        }
                        DownloadItem downloadItem = new DownloadItem();
                        downloadItem.type = 3;
                        downloadItem.url = summary == null ? activity.app.preferences.getW0Image() : summary.note;
                        downloadItem.parseNameFromUrl();
                        downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
                        // Rank-up dialog type 1 appears only when the index exceeds the profile's
                        // workoutLevel and the level image is on disk: a cached image lets the
                        // check below show it now, while a missing one gets this listener, which
                        // shows it after the refresh.
                        ImageManager.RefreshListener refreshListener = !FileUtils.fileExists(downloadItem.localPath)
                                ? new ImageManager.RefreshListener() {
                                    @Override
                                    public void onImageRefreshed(String imagePath) {
                                        if (level > activity.app.userProfile.workoutLevel) {
                                            FeelActivity.getToastHelper(activity).showRankUpDialog(1, level);
                                        }
                                    }
                                }
                                : null;
                        ImageManager.loadTaskWithRefreshListener(activity, FeelActivity.getLevelImage(activity),
                                downloadItem, 0, refreshListener);
                        if (level > activity.app.userProfile.workoutLevel
                                && FileUtils.fileExists(downloadItem.localPath)) {
                            FeelActivity.getToastHelper(activity).showRankUpDialog(1, level);
                        }
                        return;
                }
            }
        }
    }

    // Horizontal offset, relative to the parent, that moves the selected feel towards the middle option.
    public final float calculateFeelOffset() {
        // Each step away from the middle option 3 adds 0.2 of the parent width, signed toward
        // option 3: feel 1 gives 0.4 and feel 5 gives -0.4, while 3 and any other value give 0.
        switch (this.exerciseRecord.feel) {
            case 1:
                return 0.4f;
            case 2:
                return 0.2f;
            case 4:
                return -0.2f;
            case 5:
                return -0.4f;
            default:
                return 0.0f;
        }
    }

    public final Pair<Integer, Integer> getFeelDisplayResourceId() {
        // -1 means nothing is selected and yields null, which showSelectedFeel skips; values 1 to
        // 5 map to a drawable and label, and anything else maps to a pair of zero ids.
        switch (this.exerciseRecord.feel) {
            case -1:
                return null;
            case 1:
                return new Pair<Integer, Integer>(DrawableRes.feel_1, StringResourceIds.feel_select_worst);
            case 2:
                return new Pair<Integer, Integer>(DrawableRes.feel_2, StringResourceIds.feel_select_bad);
            case 3:
                return new Pair<Integer, Integer>(DrawableRes.feel_3, StringResourceIds.feel_select_normal);
            case 4:
                return new Pair<Integer, Integer>(DrawableRes.feel_4, StringResourceIds.feel_select_good);
            case 5:
                return new Pair<Integer, Integer>(DrawableRes.feel_5, StringResourceIds.feel_select_best);
            default:
                return new Pair<Integer, Integer>(0, 0);
        }
    }

    public final void handleBackPress(boolean openShareActivity) {
        // Closing without a rating is refused: a prompt is shown and the screen stays, whether the
        // request came from back, cancel or share.
        if (this.exerciseRecord.feel == -1) {
            this.toastHelper.showMessage(getString(StringResourceIds.feel_title_2));
        } else if (openShareActivity) {
            Intent intent = new Intent(this, CreateMomentActivity.class);
            intent.putExtra("str_from", 1);
            intent.putExtra("str_data", this.exerciseRecord);
            intent.putExtra("str_count", getIntent().getIntExtra("str_course_count", 0));
            intent.putExtra("str_course_name", this.course.name);
            startActivityForResult(intent, 100);
        } else {
            // saveExerciseRecord writes on a worker thread, so finishing here does not wait for
            // the write; on success its message 0 also calls finish.
            saveExerciseRecord();
            finish();
        }
    }

    public final void initViews(Bundle savedInstanceState) {
        this.titleText = (TextView)findViewById(ViewIds.feel_title_text);
        this.minuteText = (TextView)findViewById(ViewIds.feel_text_minute);
        this.timesText = (TextView)findViewById(ViewIds.feel_text_times);
        this.calorieText = (TextView)findViewById(ViewIds.feel_text_calorie);
        // Added in rating order, so list index i holds feel value i+1; animFeel and
        // showSelectedFeel rely on this, with index 2 as the middle option.
        this.feelViews.add((LinearLayout)findViewById(ViewIds.feel_worst));
        this.feelViews.add((LinearLayout)findViewById(ViewIds.feel_bad));
        this.feelViews.add((LinearLayout)findViewById(ViewIds.feel_normal));
        this.feelViews.add((LinearLayout)findViewById(ViewIds.feel_good));
        this.feelViews.add((LinearLayout)findViewById(ViewIds.feel_best));
        ImageButton shareEnterBtn = (ImageButton) findViewById(ViewIds.share_enter);
        this.doneButton = (Button)findViewById(ViewIds.select_done);
        this.levelImage = (ImageView)findViewById(ViewIds.level_image);
        this.levelProgress = (LevelProgressView)findViewById(ViewIds.level_progress_view);
        this.alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        Button shareDialogBtn = (Button)findViewById(ViewIds.sns_share);
        ImageView feelCancelBtn = (ImageView)findViewById(ViewIds.feel_cancel);
        for (LinearLayout v: this.feelViews) {
            v.setOnClickListener(this);
        }
        shareEnterBtn.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        shareDialogBtn.setOnClickListener(this);
        feelCancelBtn.setOnClickListener(this);
        // One fade is shared by every unselected option, and its end callback to this activity
        // replaces the option row with the selected result.
        this.alphaAnimation.setDuration(700);
        this.alphaAnimation.setAnimationListener(this);
        // A recreated screen restores only the rating: if one was chosen, the options stay
        // disabled and the final selected state is shown without replaying the animation. The
        // restore path returns before checkInviteFirst, so that check runs only on a fresh start.
        if (savedInstanceState != null) {
            this.exerciseRecord.feel = savedInstanceState.getInt("selected_feel");
            if (this.exerciseRecord.feel != -1) {
                for (LinearLayout l : this.feelViews) {
                    l.setEnabled(false);
                }
                showSelectedFeel();
            }
            return;
        }
        checkInviteFirst();
    }

    public final void checkInviteFirst() {
        // Skipped when the step is already done, when the profile's invite code is 0 or when no
        // network is available.
        if (this.app.preferences.isInviteFirstDone() || this.app.userProfile.inviteCode == 0
                || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // Runs only when the condition above passes, and only logs the returned error code.
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.info("FeelActivity", "#inviteFirstDone error code is " + app.serverApi.fetchInviteStatus(app.userProfile.inviteCode).code);
            }
        });
    }

    public final void playEndSound() {
        // A cached end.mp3 is loaded at once; otherwise it is downloaded with type 2 on a worker
        // thread and loaded only if the download reports success. Playback starts in
        // onAllSoundsLoaded, not here.
        if (FileUtils.fileExists(FileUtils.getAudioDir() +
                "end.mp3")) {
            audioPlayer.loadSound("end.mp3");
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (VideoDownloader.getInstance(getApplicationContext()).downloadFile(2, "end.mp3")) {
                    audioPlayer.loadSound("end.mp3");
                }
            }
        });
    }

    public final void showSelectedFeel() {
        // Every option except index 2 becomes INVISIBLE, which hides it but keeps its space in the
        // layout.
        for (int i = 0; i != this.feelViews.size(); i ++) {
            if (i != 2) {
                this.feelViews.get(i).setVisibility(View.INVISIBLE);
            }
        }
        Pair<Integer, Integer> resIds = getFeelDisplayResourceId();
        if (resIds != null) {
            ImageView selectedImage = (ImageView)findViewById(ViewIds.selected_image);
            TextView selectedText = (TextView)findViewById(ViewIds.selected_text);
            selectedImage.setImageResource((int)resIds.first);
            selectedText.setText((int)resIds.second);
        }
    }

    public final void showCourseProgress(final int sectionCount) {
        if (this.course == null) {
            return;
        }
        // totalTime is divided by 60 and rounded up, so 61 shows as 2 and 0 shows as 0.
        int total_minute = (int)Math.ceil(this.exerciseRecord.totalTime / 60.0);
        this.titleText.setText(this.course.name);
        this.minuteText.setText(String.valueOf(total_minute));
        this.timesText.setText(String.valueOf(sectionCount));
        this.calorieText.setText(String.valueOf(this.exerciseRecord.calorie));
        // The record is completed here, before any save, with the stored user, the course id, 100
        // percent and the finished flag.
        this.exerciseRecord.userName = app.preferences.getUserName();
        this.exerciseRecord.userId = app.preferences.getUserId();
        this.exerciseRecord.courseId = this.course.id;
        this.exerciseRecord.completePercent = 100;
        this.exerciseRecord.finished = true;
        // Each level's reps value is used as a threshold in minutes and its note as the image URL;
        // this is the only place levels is assigned, and FeelHandler message 4 reads it.
        this.levels = this.app.preferences.getFitnessLevels();
        if (this.levels.size() == 0) {
            this.levelImage.setVisibility(View.GONE);
            this.levelProgress.setVisibility(View.GONE);
        } else if (this.app.userProfile.workoutLevel == this.levels.size()) {
            this.levelProgress.setMax(1);
            this.levelProgress.setProgress(1);
            this.levelProgress.setText(getString(StringResourceIds.feel_level_max));
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.type = 3;
            downloadItem.url = ((ExerciseSummary)this.levels.get(this.levels.size() - 1)).note;
            downloadItem.parseNameFromUrl();
            downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
            ImageManager.loadTask(this, this.levelImage, downloadItem, 0);
        } else {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Stored exercise time for the user, before this session is added; thresholds
                    // are reps * 60, in the same unit.
                    int totleTime = FeelActivity.this.app.dataStore.sumExerciseTime(FeelActivity.this.app.userProfile.userId);
                    int toLevelTime = FeelActivity.getLevels(FeelActivity.this).get(FeelActivity.getLevels(FeelActivity.this).size() - 1).reps * 60;
                    // When this session carries the total from below the last threshold to
                    // strictly above it, message 4 gets the level count as its index, which is the
                    // maximum state.
                    if (totleTime < toLevelTime && FeelActivity.getExerciseRecord(FeelActivity.this).totalTime + totleTime > toLevelTime) {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = FeelActivity.getLevels(FeelActivity.this).size();
                        FeelActivity.getHandler(FeelActivity.this).sendMessage(msg);
                        return;
                    }
                    // Otherwise the level in progress is the first one whose threshold exceeds the
                    // new total. With reps 30, 60 and 120 and a total of 3000, index 0 fails
                    // because 3000 is not below 1800, and index 1 matches because 3000 is below
                    // 3600, giving arg1 50 - 30 = 20 and arg2 60 - 30 = 30. If no threshold
                    // exceeds the total, no message is sent.
                    totleTime += FeelActivity.getExerciseRecord(FeelActivity.this).totalTime;
                    for (int i = 0; i != FeelActivity.getLevels(FeelActivity.this).size(); i ++) {
                        ExerciseSummary item = FeelActivity.getLevels(FeelActivity.this).get(i);
                        if (totleTime < item.reps * 60) {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            if (i == 0) {
                                msg.arg1 = totleTime / 60;
                                msg.arg2 = item.reps;
                            } else {
                                msg.arg1 = totleTime / 60 - FeelActivity.getLevels(FeelActivity.this).get(i - 1).reps;
                                msg.arg2 = item.reps - FeelActivity.getLevels(FeelActivity.this).get(i - 1).reps;
                            }
                            msg.obj = i;
                            FeelActivity.getHandler(FeelActivity.this).sendMessage(msg);
                            return;
                        }
                    }
                }
            });
        }
    }

    public final void saveExerciseRecord() {
        // The end time is stamped on the calling thread, in milliseconds, before the save is
        // queued.
        this.exerciseRecord.endTime = System.currentTimeMillis();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // On success the handler closes the screen, observers of the two change keys are
                // notified, the app's duration progress is refreshed from the new total and
                // resetAlarms is called with 1. On failure an error toast is posted and the screen
                // stays open.
                if (app.dataStore.saveExerciseRecord(FeelActivity.getExerciseRecord(FeelActivity.this))) {
                    FeelActivity.getHandler(FeelActivity.this).sendEmptyMessage(0);
                    DatabaseManager.notifyChange2("exercise_record");
                    DatabaseManager.notifyChange2("dummy_training_over");
                    app.updateDurationProgress(app.dataStore.sumExerciseTime(app.userProfile.userId));
                    ReminderManager.getInstance(FeelActivity.this).resetAlarms(1);
                    return;
                }
                Logger.error("FeelActivity", "Save exercise record failed!");
                FeelActivity.getHandler(FeelActivity.this).sendEmptyMessage(1);
            }
        });
        // The analytics events are sent on the calling thread right after the save is queued,
        // whatever the save's outcome.
        StringBuilder sb = new StringBuilder();
        sb.append("courseId").append(this.course.id).append("done done  downwith").append(this.exerciseRecord.feel);
        this.app.sessionTracker.trackEvent("FeelActivity", sb.toString());
        HashMap<String, Object> eventValues = new HashMap<>();
        eventValues.put("name", this.course.name);
        eventValues.put("total_time", this.exerciseRecord.totalTime);
        eventValues.put("total_cal", this.exerciseRecord.calorie);
        this.app.appsFlyer.logEvent(this, "course_video_done", eventValues);
    }

    public final void checkWeekStreak() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The count gets + 1 for this session, which is not yet saved because this runs
                // from onCreate. A nonzero milestone takes precedence over the comment guide,
                // which appears only when the recent count including this session is exactly 7.
                long actualMilestone = MedalParser.computeNextMilestone(app.dataStore.countExerciseRecords(app.userProfile.userId) + 1, app.userProfile.startDate);
                if (actualMilestone != 0) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = actualMilestone;
                    handler.sendMessage(msg);
                } else if (app.dataStore.countRecentRecords() + 1 == 7) {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.feel_worst) {
            this.exerciseRecord.feel = 1;
            animFeel(1);
        } else if (id == ViewIds.feel_bad) {
            this.exerciseRecord.feel = 2;
            animFeel(2);
        } else if (id == ViewIds.feel_normal) {
            this.exerciseRecord.feel = 3;
            animFeel(3);
        } else if (id == ViewIds.feel_good) {
            this.exerciseRecord.feel = 4;
            animFeel(4);
        } else if (id == ViewIds.feel_best) {
            this.exerciseRecord.feel = 5;
            animFeel(5);
        } else if (id == ViewIds.select_done) {
            // Disabled first so that a second tap cannot queue another save of the same record;
            // after a failed save it stays disabled.
            this.doneButton.setEnabled(false);
            saveExerciseRecord();

        } else if (id == ViewIds.share_enter) {
            Intent intent = new Intent(this, ShareActivity.class);
            // Minutes here use integer division, unlike the rounded-up value on screen, so 119
            // sends "1" but displays 2.
            String[] params = new String[]{this.course.name, String.valueOf(this.exerciseRecord.totalTime / 60), String.valueOf(this.exerciseRecord.calorie)};
            intent.putExtra("course_info", params);
            startActivity(intent);
            this.app.sessionTracker.trackEvent("snsshare", "snsshare start");
        } else if (id == ViewIds.sns_share) {
            // A userId of -1 opens UserEntryActivity with type 2 instead of the share flow.
            if (this.app.userProfile.userId == -1) {
                Intent intent = new Intent(this, UserEntryActivity.class);
                intent.putExtra("str_type", 2);
                startActivity(intent);
            } else {
                handleBackPress(true);
            }
        } else if (id == ViewIds.feel_cancel) {
            handleBackPress(false);

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showSelectedFeel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from share request 100 saves the record and moves to
        // StartActivity with tag 2; any other result leaves the user here with the rating still
        // chosen.
        if (resultCode == RESULT_OK && requestCode == 100) {
            saveExerciseRecord();
            Intent intent = new Intent(this, StartActivity.class);
            intent.putExtra("str_tag", 2);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: it is refused until a feel is chosen, and after that it saves
        // and closes the screen.
        handleBackPress(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_feel);
        this.handler = new FeelHandler(this);
        // The extras supply the course, its calories and its total time. The record is rebuilt on
        // each creation, and only its feel survives recreation, through the saved state.
        this.course = (Course) getIntent().getParcelableExtra("course_detail");
        this.exerciseRecord = new CourseLog();
        this.exerciseRecord.calorie = getIntent().getIntExtra("course_calorie", 0);
        this.exerciseRecord.totalTime = getIntent().getIntExtra("course_time", 0);
        this.toastHelper = new AccountHelper(this);
        // Created with this activity, which receives the load callbacks that start end.mp3
        // playback.
        this.audioPlayer = SoundManager.create(this);
        initViews(savedInstanceState);
        playEndSound();
        showCourseProgress(getIntent().getIntExtra("section_count", 0));
        // Runs only on a fresh start, so a recreation does not show the milestone dialog or the
        // guide a second time.
        if (savedInstanceState == null) {
            checkWeekStreak();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the sound player created in onCreate.
        this.audioPlayer.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_feel", this.exerciseRecord.feel);

    }

    @Override
    public void onAllSoundsLoaded() {
        // Plays end.mp3 at the shared volume once loading has finished; a failed load is ignored.
        this.audioPlayer.play("end.mp3",
                SoundManager.volume, SoundManager.volume);
    }

    @Override
    public void onSoundLoadFailed(String name) {

    }

    public final void animFeel(int pos) {
        // The selected option moves horizontally by calculateFeelOffset of the parent width, so
        // exerciseRecord.feel must be set before this call, as onClick does.
        this.translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT,
                (float)calculateFeelOffset(),
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        this.translateAnimation.setDuration(700);
        // Every option is disabled so that no second rating can start. pos - 1 turns the feel
        // value into its list index, and every other option fades out.
        for (int i = 0; i != this.feelViews.size(); i ++) {
            this.feelViews.get(i).setEnabled(false);
            if (i == pos - 1) {
                this.feelViews.get(i).startAnimation(this.translateAnimation);
            } else {
                this.feelViews.get(i).startAnimation(this.alphaAnimation);
            }
        }
    }

    /**
     * FeelHandler and the worker runnables reach the record, levels, level views, helper and
     * handler through these static accessors.
     */
    public static CourseLog getExerciseRecord(FeelActivity activity) {
        return activity.exerciseRecord;
    }

    public static ImageView getLevelImage(FeelActivity activity) {
        return activity.levelImage;
    }

    public static ArrayList<ExerciseSummary> getLevels(FeelActivity activity) {
        return activity.levels;
    }

    public static LevelProgressView getLevelProgress(FeelActivity activity) {
        return activity.levelProgress;
    }

    public static SoundManager getAudioPlayer(FeelActivity activity) {
        return activity.audioPlayer;
    }

    public static AccountHelper getToastHelper(FeelActivity activity) {
        return activity.toastHelper;
    }

    public static FeelHandler getHandler(FeelActivity activity) {
        return activity.handler;
    }

    public TextView titleText;
    public TextView minuteText;
    public Animation alphaAnimation;
    public Button doneButton;
    public AccountHelper toastHelper;
    public ArrayList<LinearLayout> feelViews = new ArrayList<LinearLayout>();
    public SoundManager audioPlayer;
    public Course course;
    public TextView calorieText;
    public Animation translateAnimation;
    /**
     * Shared by the UI, the worker save and the handler; its feel field holds the current rating,
     * and -1 means none is chosen.
     */
    public CourseLog exerciseRecord;
    public ImageView levelImage;
    public ArrayList<ExerciseSummary> levels;
    public FeelHandler handler;
    public LevelProgressView levelProgress;
    public TextView timesText;
}
