/*
 * Shows a list of levels for either running or the workout program, chosen by the "str_is_running"
 * intent extra. setupViews first fills the adapter from the lists cached in preferences and the
 * profile's current level. It then either starts LoadLevelsTask to fetch config from the server
 * or, after recreation, restores the saved list. Two ContentObservers, registered in onCreate and
 * removed in onDestroy, call refreshLevels to reload the cached list on the UI thread. The levels
 * field is written by setupViews, refreshLevels and the task and read by onSaveInstanceState, so
 * whichever writes last decides what gets saved.
 */
package jp.velberia.fitness.fitness.ui;

import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.ApiResult;
import unnamed.LayoutRes;
import unnamed.LevelAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class LevelActivity extends BaseActivity {
    public LevelAdapter levelAdapter;
    /**
     * Read once from the intent before setupViews. True selects the running title, list and
     * profile level, and false selects the workout program ones.
     */
    public boolean isRunning = false;
    /**
     * Profile level passed to every setLevels call. It is set only in setupViews, so refreshLevels
     * and the task reuse that value.
     */
    public int levelType = 0;
    /**
     * Raw ArrayList because the same object goes to the adapter and to putParcelableArrayList.
     * Each load path replaces it rather than adding to it.
     */
    public ArrayList levels = new ArrayList<>();
    public AccountHelper dialogHelper;
    /**
     * Built with a null Handler, so onChange may run on a thread other than the UI thread, which
     * is why refreshLevels posts its work back. getDataObserver below works the same way.
     */
    public ContentObserver deleteDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshLevels();
        }
    };
    public ContentObserver getDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshLevels();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_level);

        dialogHelper = new AccountHelper(this);

        // Must be read before setupViews, which uses it to choose the title, the data source and
        // the adapter mode.
        isRunning = getIntent().getBooleanExtra("str_is_running", false);

        setupViews(savedInstanceState);

        // Registered after setupViews because a notification calls refreshLevels, which uses
        // levelAdapter.
        DatabaseManager.registerObserver("dummy_get_user_data", getDataObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", deleteDataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Mirrors both registrations in onCreate so the observers stop calling into this activity
        // once it is destroyed.
        DatabaseManager.unregisterObserver(getDataObserver);
        DatabaseManager.unregisterObserver(deleteDataObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 強制終了した際にArrayListを復元したい。
        outState.putParcelableArrayList("levels", levels);
    }

    public final void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(getString(isRunning ? StringResourceIds.level_running_title : StringResourceIds.level_program_title));

        RecyclerView levelList = (RecyclerView) findViewById(ViewIds.level_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        levelList.setLayoutManager(layoutManager);

        levelAdapter = new LevelAdapter(this, isRunning);

        // The cached list is shown at once, so the screen is not empty while the server request or
        // restore below runs.
        ArrayList dummyLevels = isRunning ? app.preferences.getRunningLevels() : app.preferences.getFitnessLevels();
        levels = dummyLevels;

        int dummyType = isRunning ? app.userProfile.runningLevel : app.userProfile.workoutLevel;
        levelType = dummyType;

        levelAdapter.setLevels(levelType, dummyLevels);

        levelList.setAdapter(levelAdapter);

        // On a fresh start the list is fetched from the server. On recreation the list saved in
        // onSaveInstanceState replaces the cached one and no request is made.
        if (savedInstanceState == null) {
            // The value 4 is passed straight through as the argument of getAppConfigs.
            new LoadLevelsTask(this).execute(Integer.valueOf(4));

        } else {
            levels = savedInstanceState.getParcelableArrayList("levels");

            levelAdapter.setLevels(levelType, levels);
            levelAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshLevels() {
        // Posted to the UI thread because observer callbacks may arrive elsewhere, and the adapter
        // must be changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList dummyLevels = isRunning ? app.preferences.getRunningLevels() : app.preferences.getFitnessLevels();
                levels = dummyLevels;

                levelAdapter.setLevels(levelType, dummyLevels);
                levelAdapter.notifyDataSetChanged();
            }
        });
    }

    public static class LoadLevelsTask extends AsyncTask<Integer, Void, ApiResult> {
        /**
         * A weak reference, so a pending request does not keep a closed activity alive; both steps
         * recheck it.
         */
        public WeakReference<LevelActivity> activityRef;

        public LoadLevelsTask(LevelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected ApiResult doInBackground(Integer... params) {
            LevelActivity activity = activityRef.get();
            if (activity == null) {
                // A null result makes onPostExecute return without doing anything.
                return null;
            }

            return activity.app.serverApi.getAppConfigs(params[0]);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);

            final LevelActivity activity = activityRef.get();
            if (activity == null || result == null) {
                return;
            }

            // Code 1 is the success case. data is cast to AppConfig, and the running or program
            // list, chosen by isRunning, replaces levels. Any other code shows result.message and
            // keeps the cached list on screen.
            if (result.code == 1) {
                AppConfig config = (AppConfig) result.data;
                activity.levels = activity.isRunning ? config.runningLevels : config.programLevels;

                activity.levelAdapter.setLevels(activity.levelType, activity.levels);
                activity.levelAdapter.notifyDataSetChanged();

            } else {
                activity.dialogHelper.showMessage(result.message);
            }
        }
    }
}
