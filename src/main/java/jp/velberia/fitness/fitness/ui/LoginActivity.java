/*
 * Email and password login screen. Both inputs get an InputWatcher tied to the confirm button,
 * which starts disabled; pressing it calls attemptLogin. attemptLogin checks connectivity, shows
 * progress and runs LoginTask on the thread pool. On success the task may open StartActivity, logs
 * a login event, resets first-start state, returns RESULT_OK, starts several app-wide fetches and
 * finishes; on failure it shows the server message. Typed values survive recreation through
 * onSaveInstanceState.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.RegisterPagerAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Defaults to true when the caller omits "str_back_to_home". When it is false, a successful
     * login only finishes with RESULT_OK and does not open StartActivity.
     */
    public boolean backToHome = true;
    public TextInputEditText emailInput;
    public TextInputEditText passwordInput;
    public AccountHelper dialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login);

        dialogHelper = new AccountHelper(this);

        backToHome = getIntent().getBooleanExtra("str_back_to_home", true);

        setupViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // resetValidity is a static call, so whatever state it tracks is shared beyond this
        // activity, and it is reset when this screen is destroyed.
        RegisterPagerAdapter.InputWatcher.resetValidity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved untrimmed. On restore, setText fires the attached TextWatchers again, so the
        // confirm button state is recomputed.
        outState.putString("email", emailInput.getText().toString());
        outState.putString("password", passwordInput.getText().toString());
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
        titleText.setText(getString(StringResourceIds.user_login));

        emailInput = (TextInputEditText) findViewById(ViewIds.email_input);
        passwordInput = (TextInputEditText) findViewById(ViewIds.password_input);

        TextView forgetPassword = (TextView) findViewById(ViewIds.forget_pass);
        Button confirmButton = (Button) findViewById(ViewIds.input_confirm);

        forgetPassword.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // The button stays disabled until the watchers change it. They are created with 0 for
        // email and 1 for password, each along with the same button.
        NetworkUtils.setButtonEnabled(confirmButton, false);

        RegisterPagerAdapter.InputWatcher emailWatcher = new RegisterPagerAdapter.InputWatcher(0, confirmButton);
        emailInput.addTextChangedListener(emailWatcher);

        RegisterPagerAdapter.InputWatcher passwordWatcher = new RegisterPagerAdapter.InputWatcher(1, confirmButton);
        passwordInput.addTextChangedListener(passwordWatcher);

        // Restored after the watchers are attached, so their callbacks see the restored text.
        if (savedInstanceState != null) {
            emailInput.setText(savedInstanceState.getString("email"));
            passwordInput.setText(savedInstanceState.getString("password"));
        }
    }

    public final void attemptLogin() {
        // With no network this returns before showProgress, so no progress dialog is left open.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        dialogHelper.showProgress();

        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // THREAD_POOL_EXECUTOR lets the request run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new LoginTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        // One listener serves both clickable views and tells them apart by view id.
        if (id == ViewIds.forget_pass) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));

        } else if (id == ViewIds.input_confirm) {
            attemptLogin();
        }
    }

    public static class LoginTask extends AsyncTask<String, Void, ApiResult> {
        public WeakReference<LoginActivity> activityRef;

        public LoginTask(LoginActivity activity) {
            activityRef = new WeakReference<LoginActivity>(activity);
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                // If the activity is gone, null is returned so that onPostExecute skips all work.
                return null;
            }

            BaseApplication app = activity.app;
            // The success path reads userProfile.userId from this same profile object after login
            // returns.
            return app.serverApi.login(params[0], params[1], app.userProfile);
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            super.onPostExecute(result);

            final LoginActivity activity = activityRef.get();
            if (activity == null || result == null) {
                return;
            }

            // Dismissed before branching, so both the success and the failure path start with no
            // progress dialog shown.
            activity.dialogHelper.dismissAll();

            // Code 1 is success. StartActivity is launched before the finish call at the end of
            // this branch.
            if (result.code == 1) {
                if (activity.backToHome) {
                    Intent i = new Intent(activity, StartActivity.class);
                    activity.startActivity(i);
                }

                Map<String, Object> values = new HashMap<>();
                values.put("platform", "email");
                values.put("uid", activity.app.userProfile.userId);
                activity.app.appsFlyer.logEvent(activity, "login", values);

                activity.app.preferences.setFirstStart(false);
                // The first-start time is reset to 0 before fetchAllData runs below.
                activity.app.preferences.setFirstStartTimestamp(0L);
                // Set before finish so that the caller receives RESULT_OK.
                activity.setResult(Activity.RESULT_OK);

                // These four app-level requests start after the local first-start state has been
                // reset. syncMenstruation gets the user id read from the profile after login.
                activity.app.fetchAllData();
                activity.app.requestPurchaseCourses();
                activity.app.syncMenstruation(activity.app.userProfile.userId);
                activity.app.requestSnsIds();

                activity.finish();

            } else {
                activity.dialogHelper.showMessage(result.message);
            }
        }
    }
}
