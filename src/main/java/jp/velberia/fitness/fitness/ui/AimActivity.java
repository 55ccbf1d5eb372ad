/*
 * Lets the user pick a daily calorie or step aim on a wheel and saves it. onCreate reads the aim
 * type from str_type, seeds aimValue from the user profile or a default, and initViews builds the
 * wheel from the matching value table and selects the entry equal to aimValue. onChanged keeps
 * aimValue in step with the wheel. The toolbar menu item calls saveAim, which stores the aim
 * locally for user id -1 or otherwise sends it to the server in SaveAimTask, finishing with
 * RESULT_OK on success.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.yanzhenjie.wheel.WheelView;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LabelTables;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ValueWheelAdapter;
import unnamed.ViewIds;
import unnamed.WheelChangeListener;

public class AimActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, WheelChangeListener {
    /**
     * 0 selects calorie aims and 1 selects step aims; both onCreate and initViews switch on it.
     */
    public int aimType;
    /**
     * The aim currently chosen, shared by the display, the wheel listener and both save paths.
     */
    public int aimValue = 0;
    public TextView aimDataView;
    /**
     * Shows the progress indicator and messages for this screen and is dismissed when the server
     * save returns.
     */
    public AccountHelper loadingHelper;
    public ValueWheelAdapter wheelAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_aim);

        Intent intent = getIntent();
        aimType = intent.getIntExtra("str_type", 0);
        loadingHelper = new AccountHelper(this);

        // Fall back to a default aim when none is stored yet
        switch (aimType) {
            case 0 :
                // A stored aim of 0 counts as unset; for example aimCalorie 0 gives 380, and
                // aimStep 0 gives 6000.
                aimValue = app.userProfile.aimCalorie != 0 ?
                        app.userProfile.aimCalorie:
                        380;
                break;
            case 1 :
                aimValue = app.userProfile.aimStep != 0 ?
                        app.userProfile.aimStep:
                        6000;
                break;
            default :
                break;
        }
        // initViews must run before this line, because it is where aimDataView is assigned.
        initViews();
        aimDataView.setText(LabelTables.formatWithCommas(aimValue));
    }

    public final void initViews() {
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(StringResourceIds.aim_select_title);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        TextView aimTitle = (TextView) findViewById(ViewIds.aim_title);
        aimDataView = (TextView) findViewById(ViewIds.aim_data);
        WheelView wheelView = (WheelView) findViewById(ViewIds.wheel_view);
        wheelView.g(this);

        switch (aimType) {
            case 0 :
                aimTitle.setText(StringResourceIds.aim_type_calorie);
                // lowSteps holds the values and lowLabels their display text, index for index;
                // onChanged reads the same table by wheel index.
                wheelAdapter = new ValueWheelAdapter(this, LabelTables.lowSteps,
                        LabelTables.lowLabels);
                break;
            case 1 :
                aimTitle.setText(StringResourceIds.aim_type_steps);
                wheelAdapter = new ValueWheelAdapter(this, LabelTables.highSteps,
                        LabelTables.highLabels);
                break;
            default :
                break;
        }

        wheelView.setAdapter(wheelAdapter);
        // Linear search for the entry whose value equals aimValue; if no entry matches, the wheel
        // keeps its default position and no item is marked selected.
        for (int i = 0; i != wheelAdapter.getItemsCount(); ++i)
        {
            if (aimValue == wheelAdapter.getValue(i))
            {
                wheelView.setCurrentItem(i);
                wheelAdapter.setSelected(i);
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.aim_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any menu item click saves, whichever item it is.
        saveAim();
        return true;
    }

    public final void saveAim() {
        // A user id of -1 means the aim is only stored locally
        if (app.userProfile.userId == -1L)
        {
            switch (aimType) {
                case 0 :
                    app.userProfile.aimCalorie = aimValue;
                    app.preferences.setAimCalorie(aimValue);
                    // Only the calorie path posts this change notification; the step path updates
                    // the profile and preferences alone.
                    DatabaseManager.notifyChange2("dummy_get_user_data");
                    break;
                case 1 :
                    app.userProfile.aimStep = aimValue;
                    app.preferences.setAimStep(aimValue);
                    break;
                default :
                    break;
            };
            // The local path needs no network and closes at once with RESULT_OK.
            setResult(RESULT_OK);
            finish();
            return ;
        }

        // Offline, the aim is not saved and the screen stays open so the user can retry.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingHelper.showMessageResource(StringResourceIds.network_error);
            return;
        }
        // The progress shown here is dismissed in handleSaveResult once the task has a result.
        loadingHelper.showProgress();
        new SaveAimTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        int stepValue;
        if (aimType == 0)
        {
            // newValue is a wheel index mapped back to a value, for example index 3 becomes
            // lowSteps[3].
            stepValue = LabelTables.lowSteps[newValue];
        }
        else
            stepValue = LabelTables.highSteps[newValue];
        aimValue = stepValue;
        aimDataView.setText(LabelTables.formatWithCommas(aimValue));
        wheelAdapter.setSelected(newValue);
    }

    public static class SaveAimTask extends AsyncTask<Void, Void, ApiResult> {
        /**
         * Held weakly so the pending task does not keep a closed activity alive; both callbacks
         * return early when it is gone.
         */
        public WeakReference activityRef;
        public SaveAimTask(AimActivity activity) {
            activityRef = new WeakReference(activity);
        }

        /**
         * Runs on a pool thread and builds a fresh profile holding only the changed aim, which is
         * sent together with the current profile.
         */
        public ApiResult doSaveAim(Void... params) {
            AimActivity activity = (AimActivity) activityRef.get();
            if (activity == null)
            {
                return null;
            }

            UserProfile profile = new UserProfile();
            // Flag telling the server which profile field changed
            int flag = 0;
            switch (getAimType(activity)) {
                case 0 :
                    // 32768 is 1 << 15 and 65536 is 1 << 16, so each aim type sets a single
                    // distinct bit.
                    flag = 32768;
                    profile.aimCalorie = getAimValue(activity);
                    break;
                case 1 :
                    flag = 65536;
                    profile.aimStep = getAimValue(activity);
                    break;
                default :
                    break;
            }

            return activity.app.serverApi.editProfile(flag, profile,
                    activity.app.userProfile);
        }

        public void handleSaveResult(ApiResult result) {
            super.onPostExecute(result);
            AimActivity activity = (AimActivity) activityRef.get();
            // With a null result or a collected activity, nothing on screen is touched.
            if (result == null || activity == null)
            {
                return ;
            }
            getLoadingHelper(activity).dismissAll();
            // Code 1 means success and closes with RESULT_OK; any other code shows the server's
            // message and keeps the screen open.
            if (result.code == 1) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                getLoadingHelper(activity).showMessage(result.message);
                Logger.error("AimActivity", "Error happened: " + result.message);
            }
        }

        @Override
        public ApiResult doInBackground(Void... Params) {
            return doSaveAim(Params);
        }

        @Override
        public void onPostExecute(ApiResult result) {
            handleSaveResult(result);
        }
    }

    /**
     * These static accessors give the nested task access to the activity's fields.
     */
    public static int getAimValue(AimActivity activity) {
        return activity.aimValue;
    }

    public static int getAimType(AimActivity activity) {
        return activity.aimType;
    }

    public static AccountHelper getLoadingHelper(AimActivity activity) {
        return activity.loadingHelper;
    }
}
