/*
 * Runs the live workout screen, driven by broadcasts from RunLocationService. On a fresh start it
 * asks the service to begin location updates, then listens for broadcasts whose "data" extra names
 * an update kind and whose "runrecord" extra replaces the shared runRecord. Time, distance, pace
 * and calorie views are redrawn from that record, with the layout chosen by runRecord.missionType.
 * The pause button, the stop button, the back key and a "StopAction" broadcast all become intents
 * to the service. A stop first shows a confirmation dialog, chosen by distance run, and a finished
 * run also opens RunningResultActivity. Lock mode fades the controls out until a rightward drag on
 * the shimmering unlock button brings them back.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerButton;

import jp.velberia.fitness.fitness.lib.running.RunLocationService;

import unnamed.AccountHelper;
import unnamed.DrawableRes;
import unnamed.LayoutRes;
import unnamed.RunGuideHelper;
import unnamed.RunRecord;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class RunningActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    public TextView dataForGoalView;
    public TextView data1View;
    public TextView data2View;
    public TextView kcalView;
    public Button openMapButton;
    public Button screenLockButton;
    public ImageButton pauseButton;
    public ImageButton stopButton;
    public ShimmerButton unlockButton;
    /**
     * Toggled by the pause button and forced true by either stop dialog; it is saved and restored
     * so a recreated screen keeps the right pause icon.
     */
    public Boolean isPaused = false;
    public TextView goalDesView;
    public float lastTouchX;
    public float lastTouchY;
    public ProgressBar progressBar;
    public RunRecord runRecord;
    public RunGuideHelper runTracker;
    public AccountHelper dialogHelper;

    /**
     * Built with no looper argument, so it posts to the thread that creates the activity; the
     * update methods redraw views through it.
     */
    public Handler handler = new Handler();

    public BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "data" extra is ignored entirely, so the runRecord it may
            // carry is not applied.
            String data = intent.getStringExtra("data");
            if (data == null) {
                return;
            }

            // 停止アクション処理
            if (data.equals("StopAction")) {
                // StopAction returns before the record is read, so runRecord keeps its last value
                // for the stop dialog's distance check.
                handleStop();
                return;
            }

            // RunRecordの受け取り
            RunRecord item = (RunRecord) intent.getSerializableExtra("runrecord");
            // A broadcast without a record keeps the previous one, so the views below redraw from
            // the last known values.
            if (item != null) {
                runRecord = item;
            }

            // データの種類に応じたUI更新
            switch (data) {
                // Any kind not listed here only replaces runRecord and redraws nothing.
                case "timeupdate":
                    updateTimeView();
                    break;
                case "dataupdate":
                    updateDataViews();
                    break;
                case "desviewupdate":
                    updateDescriptions(); // 説明文を更新
                    updateDataViews(); // データ表示も更新
                    break;
            }
        }
    };

    // ==================================================
    //  ライフサイクル
    // ==================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_running);

        // ヘルパー初期化
        dialogHelper = new AccountHelper(this);

        // finish() inside this check does not end onCreate; the tracker setup and receiver
        // registration below still run, but no run is started.
        checkLocationEnabled();

        // A recreated screen keeps the run it had and its pause, so only a new screen starts it.
        boolean starting = savedInstanceState == null && !isFinishing();
        if (starting) {
            startLocationUpdates();
        }

        // This always replaces runRecord with a new RunRecord. Restoring the saved record must
        // come after it, or the restored record would be overwritten.
        initTracking(starting);

        // Views must be found before the restore below redraws them and before the receiver is
        // registered, because every update method writes to these fields.
        bindViews();
        // A recreated screen gets back its pause and its record, since a paused run sends no
        // updates that would refill it.
        if (savedInstanceState != null) {
            isPaused = savedInstanceState.getBoolean("is_paused");
            runRecord = (RunRecord) savedInstanceState.getSerializable("run_record");
            updateDescriptions();
            updateDataViews();
            updateTimeView();
        }
        // On a fresh screen isPaused is still false, so only a restored paused run switches the
        // button to the start icon.
        if (isPaused) {
            pauseButton.setImageResource(DrawableRes.run_start);
        }

        IntentFilter filter = new IntentFilter("jp.velberia.fitness.fitness.action.FROM_SERVICE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and later the receiver is registered as not exported, so only broadcasts
            // from within the app can reach it.
            registerReceiver(serviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceReceiver, filter);
        }

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The muted-volume toast appears only on first creation, not each time the screen is
        // recreated.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 && savedInstanceState == null) {
            dialogHelper.showToastResource(StringResourceIds.toast_mute);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_paused", isPaused);
        outState.putSerializable("run_record", runRecord);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration and the runTracker.init call made in onCreate.
        unregisterReceiver(serviceReceiver);
        runTracker.release();
    }

    // ==================================================
    //  初期化
    // ==================================================

    /**
     * 位置情報（GPSまたはネットワーク）が有効か確認
     */
    public final void checkLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Only when both GPS and network providers are off is the settings screen opened and this
        // activity finished.
        if (!gpsEnabled && !networkEnabled) {
            Intent panel = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(panel);
            finish();
        }
    }

    /**
     * 計測データの初期化
     */
    public final void initTracking(boolean starting) {
        runRecord = new RunRecord();
        runTracker = new RunGuideHelper();
        runTracker.init(this);
        // Only a new run announces "start"; a recreated screen gets a fresh tracker without
        // repeating the announcement.
        if (starting) {
            runTracker.announceEvent("start");
        }
    }

    /**
     * Viewの取得とリスナー設定
     */
    public final void bindViews() {
        openMapButton = findViewById(ViewIds.openMap);
        screenLockButton = findViewById(ViewIds.screenLock);
        pauseButton = findViewById(ViewIds.pause);
        stopButton = findViewById(ViewIds.stop);
        dataForGoalView = findViewById(ViewIds.dataForGoal);
        data1View = findViewById(ViewIds.data1);
        data2View = findViewById(ViewIds.data2);
        kcalView = findViewById(ViewIds.kcal);
        goalDesView = findViewById(ViewIds.goalDes);
        progressBar = findViewById(ViewIds.progressBar);
        unlockButton = findViewById(ViewIds.unlock);

        unlockButton.setOnTouchListener(this);
        // The unlock button stays hidden until lock mode is entered. Its shimmer starts now with a
        // one-second cycle, so it is already running when the button appears.
        unlockButton.setVisibility(View.GONE);

        Shimmer shimmer = new Shimmer();
        shimmer.setDuration(1000);
        shimmer.start(unlockButton);

        openMapButton.setOnClickListener(this);
        screenLockButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    // ==================================================
    //  位置情報サービス制御
    // ==================================================

    /**
     * 位置情報の更新をサービスに依頼
     */
    public final void startLocationUpdates() {
        Intent locationService = new Intent(this, RunLocationService.class);
        // The service is told what to do by a boolean extra in a startService intent. Pause and
        // stop use the same channel with different extra names.
        locationService.putExtra("startLocationUpdates", true);
        startService(locationService);
    }

    /**
     * 位置情報の更新停止をサービスに依頼
     */
    public final void pauseLocationUpdates() {
        Intent locationService = new Intent(this, RunLocationService.class);
        locationService.putExtra("pauseLocationUpdates", true);
        startService(locationService);
    }

    // ==================================================
    //  画面遷移・アクション
    // ==================================================

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.openMap) {
            // 地図画面を開く
            Intent mapIntent = new Intent(getBaseContext(), MapActivity.class);
            startActivity(mapIntent);
        } else if (id == ViewIds.screenLock) {
            runTracker.announceEvent("screenLock");

            // ロック画面へ切り替え（アニメーション）
            unlockButton.setVisibility(View.VISIBLE);
            unlockButton.setAlpha(0f);
            unlockButton.setText(getString(StringResourceIds.running_unlock));

            openMapButton.animate().setDuration(1000).alpha(0f);
            screenLockButton.animate().setDuration(1000).alpha(0f);
            pauseButton.animate().setDuration(1000).alpha(0f);
            stopButton.animate().setDuration(1000).alpha(0f);
            unlockButton.animate().setDuration(1000).alpha(1f);

            app.sessionTracker.trackEvent("running", "lockscreen"); // Action Analytics
        } else if (id == ViewIds.pause) {
            // The icon shows what the next press does. While paused it shows the start icon, so
            // pressing it resumes updates and switches back to the pause icon.
            if (isPaused) {
                runTracker.announceEvent("restart");
                startLocationUpdates();
                pauseButton.setImageResource(DrawableRes.run_pause);
            } else {
                runTracker.announceEvent("stop");
                pauseButton.setImageResource(DrawableRes.run_start);
                pauseLocationUpdates();
            }
            // The flag is flipped after the branch, so the branch above acts on the state from
            // before the press.
            isPaused = !isPaused;
        } else if (id == ViewIds.stop) {
            handleStop();
        }
    }

    /**
     * ロック解除ボタンを右へスライドしたら通常画面へ戻す
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The threshold compares this move with the previous event, not with where the drag
            // began. For example, lastTouchX 100 and x 140 gives 40, which unlocks, while a slow
            // drag in 10-pixel steps never does. A fast drag can fire this more than once,
            // restarting the fades each time.
            if (x - lastTouchX >= 35) {
                runTracker.announceEvent("unScreenLock");

                openMapButton.animate().setDuration(1000).alpha(1f);
                screenLockButton.animate().setDuration(1000).alpha(1f);
                pauseButton.animate().setDuration(1000).alpha(1f);
                stopButton.animate().setDuration(1000).alpha(1f);
                unlockButton.animate().setDuration(1000).alpha(0f)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the text and hiding the button wait until the fade
                                // ends, so the button stays touchable during the second-long fade.
                                unlockButton.setText("");
                                unlockButton.setVisibility(View.GONE);
                            }
                        });
            }
        }

        // Every action, including ACTION_DOWN, stores the position, so the first move is measured
        // from where the finger landed.
        lastTouchX = x;
        lastTouchY = y;
        // Returning true consumes the touch, so the unlock button gets no normal click handling.
        return true;
    }

    // ==================================================
    //  停止・終了処理
    // ==================================================

    /**
     * 停止アクション（バックキーまたは停止ボタン）
     */
    public void handleStop() {
        // A distance above 0.01, in the record's own units, counts as a run worth saving. Anything
        // shorter is offered only as a quit.
        if (runRecord.distance > 0.01f) {
            confirmFinish();
        } else {
            confirmQuit();
        }
    }

    /**
     * 未完了終了確認
     */
    public final void confirmQuit() {
        dialogHelper.showOkMessage(getString(StringResourceIds.Running_unfinish_conform), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The quit path asks the service to stop without the "saveData" extra, unlike
                // confirmFinish.
                isPaused = true;
                Intent intent = new Intent(RunningActivity.this, RunLocationService.class);
                intent.putExtra("stopLocationUpdatesAndStopMyself", true);
                startService(intent);

                // Analytics receives the elapsed time followed by "s quitrunning".
                String analyticsData = runRecord.timeIntervalSinceStart + "s quitrunning";
                app.sessionTracker.trackEvent("running", analyticsData);
                finish();
            }
        });
    }

    /**
     * 完了終了確認
     */
    public final void confirmFinish() {
        dialogHelper.showOkMessage(getString(StringResourceIds.Running_finish_conform), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runTracker.announceValue("finish", runRecord.distance);
                isPaused = true;
                // Updates are paused first, and then a second intent asks the service to stop and
                // save.
                pauseLocationUpdates();

                Intent intent = new Intent(RunningActivity.this, RunLocationService.class);
                intent.putExtra("stopLocationUpdatesAndStopMyself", true);
                intent.putExtra("saveData", true);
                startService(intent);

                // The result screen receives runRecord as it is at this moment, with pace
                // filled in.
                openResultScreen();

                // The finish is delayed by 1000 ms, after the result screen has been started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);

                String analyticsData = runRecord.timeIntervalSinceStart + "s runningfinish";
                app.sessionTracker.trackEvent("running", analyticsData);
            }
        });
    }

    /**
     * リザルト画面へ遷移
     */
    public final void openResultScreen() {
        Intent result = new Intent(getBaseContext(), RunningResultActivity.class);

        // The pace is seconds per distance unit. For example, 1500 s over 5.0 gives 300, which is
        // 5 min 0 sec. The % 3600 drops whole hours, so 3725 becomes 2 min 5 sec.
        long t = Math.round(runRecord.timeIntervalSinceStart / runRecord.distance);
        long min = t % 3600 / 60;
        long sec = t % 3600 % 60;

        // The pace string is written into runRecord before it is put in the intent, so the result
        // screen receives it.
        runRecord.pace = getString(StringResourceIds.Running_pace_format, min, sec);

        result.putExtra("runrecord", runRecord);
        startActivity(result);
    }

    /**
     * 説明文の更新
     */
    public void updateDescriptions() {
        TextView data1_dec = (TextView) findViewById(ViewIds.data1_dec);
        TextView data2_dec = (TextView) findViewById(ViewIds.data2_dec);
        TextView data3_dec = (TextView) findViewById(ViewIds.data3_dec);

        // The third label is always calories. The other two labels and the goal line depend on
        // missionType, and any other value leaves them unchanged.
        data3_dec.setText(getString(StringResourceIds.Running_kcal_des));

        switch (runRecord.missionType) {
            case 0:
                data1_dec.setText(getString(StringResourceIds.Running_time_des));
                data2_dec.setText(getString(StringResourceIds.Running_pace_des));
                // Type 0 is a distance goal, shown in dataForGoalView with a progress bar that
                // starts at 0.
                goalDesView.setText(getString(StringResourceIds.Running_distance_format_with_goal, runRecord.missionValue));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                break;
            case 1:
                data1_dec.setText(getString(StringResourceIds.Running_distance_des));
                data2_dec.setText(getString(StringResourceIds.Running_pace_des));
                // For type 1, missionValue is a goal in seconds. For example, 5400 gives 1 h 30
                // min 0 s.
                long totalSeconds = (long) runRecord.missionValue;
                long hours = totalSeconds / 3600;
                long minutes = (totalSeconds % 3600) / 60;
                long seconds = (totalSeconds % 3600) % 60;
                goalDesView.setText(getString(StringResourceIds.Running_time_format_with_goal, hours, minutes, seconds));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                break;
            case 2:
                data1_dec.setText(getString(StringResourceIds.Running_distance_des));
                data2_dec.setText(getString(StringResourceIds.Running_time_des));
                // For type 2, missionValue is a pace goal in seconds. For example, 330 gives 5 min
                // 30 sec. This type has no progress bar.
                int minute = (int) (runRecord.missionValue / 60);
                int sec = (int) (runRecord.missionValue % 60);
                goalDesView.setText(getString(StringResourceIds.Running_pace_format_with_goal, minute, sec));
                progressBar.setVisibility(View.GONE);
                break;
            case 3:
                data1_dec.setText(getString(StringResourceIds.Running_time_des));
                data2_dec.setText(getString(StringResourceIds.Running_pace_des));
                // Type 3 has no goal, so both the goal text and the progress bar are hidden.
                goalDesView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * データ表示更新
     */
    public void updateDataViews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String kcalString = getString(StringResourceIds.Running_kcal_format, runRecord.calorie);
                kcalView.setText(kcalString);

                // Speed is rounded and shown as min:sec. For example, 347.6 becomes 348, which is
                // 5:48.
                long paceSec = Math.round(runRecord.speed);
                String paceString = getString(StringResourceIds.Running_pace_format, paceSec % 3600 / 60, paceSec % 3600 % 60);

                switch (runRecord.missionType) {
                    case 0:
                        dataForGoalView.setText(getString(StringResourceIds.Running_distance_format, runRecord.distance));
                        data2View.setText(paceString);
                        // Progress is distance × 100 divided by the goal, which is truncated to an
                        // int. For example, 2.5 of 5 gives 250 / 5 = 50.
                        int progress = (int) (runRecord.distance * 100);
                        // Any goal below 1 is raised to 1 in runRecord itself, so the integer
                        // division never divides by zero.
                        if (runRecord.missionValue < 1) {
                            runRecord.missionValue = 1;
                        }
                        progressBar.setProgress(progress / (int) runRecord.missionValue);
                        break;
                    case 1:
                        data1View.setText(getString(StringResourceIds.Running_distance_format, runRecord.distance));
                        data2View.setText(paceString);
                        break;
                    case 2:
                        dataForGoalView.setText(paceString);
                        data1View.setText(getString(StringResourceIds.Running_distance_format, runRecord.distance));
                        break;
                    case 3:
                        dataForGoalView.setText(getString(StringResourceIds.Running_distance_format, runRecord.distance));
                        data2View.setText(paceString);
                        break;
                }
            }
        });
    }

    /**
     * 時間表示更新
     */
    public void updateTimeView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Whole seconds are split for display. For example, 3725 gives 1:02:05.
                long time = (long) runRecord.timeIntervalSinceStart;
                long hours = time / 3600;
                long minutes = (time % 3600) / 60;
                long seconds = (time % 3600) % 60;
                String timeString = getString(StringResourceIds.Running_time_hmmss_format, hours, minutes, seconds);

                switch (runRecord.missionType) {
                    case 0:
                        data1View.setText(timeString);
                        break;
                    case 1:
                        if (runRecord.missionValue < 1) {
                            runRecord.missionValue = 1;
                        }
                        // The time goal's progress works the same way. For example, 900 s of a
                        // 1800 s goal gives 90000 / 1800 = 50.
                        int progress = (int) (runRecord.timeIntervalSinceStart * 100);
                        progressBar.setProgress(progress / (int) runRecord.missionValue);
                        dataForGoalView.setText(timeString);
                        break;
                    case 2:
                        data2View.setText(timeString);
                        break;
                    case 3:
                        data1View.setText(timeString);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly. It goes through the same confirmation as the
        // stop button.
        handleStop();
    }
}
