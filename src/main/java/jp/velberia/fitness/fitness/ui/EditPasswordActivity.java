/*
 * Lets the user change their password through a three-field form with a save button. The button
 * starts disabled, and an InputWatcher on each field is handed the button. Saving checks the
 * network, shows progress and runs PasswordChangeTask on the AsyncTask thread pool, which sends
 * the three field values to the server. The result is then either the first line of the error
 * message or the activity finishing. Field text is kept in the instance state and restored in
 * setupViews.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.RegisterPagerAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

    public TextInputEditText oldPasswordInput;
    public TextInputEditText newPasswordInput;
    public TextInputEditText confirmPasswordInput;

    public AccountHelper stateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_edit_password);

        stateView = new AccountHelper(this);
        setupViews(savedInstanceState);
    }

    /**
     * These keys are the ones setupViews reads back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("old_password", oldPasswordInput.getText().toString());
        savedInstanceState.putString("new_password", newPasswordInput.getText().toString());
        savedInstanceState.putString("confirm_password", confirmPasswordInput.getText().toString());
    }

    /**
     * Only the save button is given this listener; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.save) {
            attemptSave();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RegisterPagerAdapter.InputWatcher.resetValidity();
    }

    /**
     * Offline, only a toast is shown and no request is made; otherwise the progress display stays
     * up until PasswordChangeTask's onPostExecute dismisses it.
     */
    public final void attemptSave() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            stateView.showToastResource(StringResourceIds.network_error);
            return;
        }

        stateView.showProgress();
        new PasswordChangeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public final void setupViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ViewIds.title_text)).setText(getString(StringResourceIds.edit_password_title));

        oldPasswordInput = (TextInputEditText) findViewById(ViewIds.old_input);
        newPasswordInput = (TextInputEditText) findViewById(ViewIds.new_input);
        confirmPasswordInput = (TextInputEditText) findViewById(ViewIds.confirm_input);

        Button saveButton = (Button) findViewById(ViewIds.save);
        saveButton.setOnClickListener(this);
        // Starts disabled; the watchers below are given the button along with the numbers 2, 3 and
        // 4 as they stand.
        NetworkUtils.setButtonEnabled(saveButton, false);

        oldPasswordInput.addTextChangedListener(
                new RegisterPagerAdapter.InputWatcher(2, saveButton));
        newPasswordInput.addTextChangedListener(
                new RegisterPagerAdapter.InputWatcher(3, saveButton));
        confirmPasswordInput.addTextChangedListener(
                new RegisterPagerAdapter.InputWatcher(4, saveButton));

        // Restoring text after the watchers are attached means they see the restored values
        // through their text-change callbacks.
        if (savedInstanceState != null) {
            oldPasswordInput.setText(savedInstanceState.getString("old_password"));
            newPasswordInput.setText(savedInstanceState.getString("new_password"));
            confirmPasswordInput.setText(savedInstanceState.getString("confirm_password"));
        }
    }

    /**
     * Holds the activity weakly, so a collected activity is skipped in both the background and the
     * completion steps.
     */
    public static class PasswordChangeTask extends AsyncTask<Void, Integer, ApiResult> {
        public WeakReference<EditPasswordActivity> activityRef;

        public PasswordChangeTask(EditPasswordActivity activity) {
            super();
            this.activityRef = new WeakReference<EditPasswordActivity>(activity);
        }

        @Override
        public ApiResult doInBackground(Void... voidArr) {
            // Returning null here makes onPostExecute do nothing at all.
            EditPasswordActivity activity = this.activityRef.get();
            if (activity == null) {
                return null;
            }
            // The field text is read on the background thread and sent together with the app's
            // user profile.
            return activity.app.serverApi.changePassword(
                    EditPasswordActivity.getOldPasswordInput(activity).getText().toString(),
                    EditPasswordActivity.getNewPasswordInput(activity).getText().toString(),
                    EditPasswordActivity.getConfirmPasswordInput(activity).getText().toString(),
                    activity.app.userProfile);
        }

        @Override
        public void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            EditPasswordActivity activity = this.activityRef.get();
            // With the activity gone or a null result, nothing is shown or dismissed.
            if (activity != null && result != null) {
                EditPasswordActivity.getStateView(activity).dismissAll();
                if (result.code != 1) {
                    // Keep only the first line of the error message.
                    String errMsg = result.message;
                    // Cuts the message at its first newline, so "Wrong password\nretry" becomes
                    // "Wrong password"; without a newline, the loop reaches the end and the whole
                    // message is shown.
                    int idx = 0;
                    while (true) {
                        if (idx == errMsg.length()) {
                            break;
                        } else if (errMsg.charAt(idx) == '\n') {
                            errMsg = errMsg.substring(0, idx);
                            break;
                        } else {
                            idx++;
                        }
                    }
                    EditPasswordActivity.getStateView(activity).showMessage(errMsg);
                    return;
                }

                // A result code of 1 means success, and the screen closes.
                activity.finish();
            }
        }
    }

    public static TextInputEditText getOldPasswordInput(EditPasswordActivity activity) {
        return activity.oldPasswordInput;
    }

    public static TextInputEditText getNewPasswordInput(EditPasswordActivity activity) {
        return activity.newPasswordInput;
    }

    public static TextInputEditText getConfirmPasswordInput(EditPasswordActivity activity) {
        return activity.confirmPasswordInput;
    }

    public static AccountHelper getStateView(EditPasswordActivity activity) {
        return activity.stateView;
    }
}
