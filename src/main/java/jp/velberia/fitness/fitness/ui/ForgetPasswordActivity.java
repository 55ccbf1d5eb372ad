/*
 * Lets the user request a password reset for an email address. The confirm button starts disabled.
 * A click checks connectivity, shows a progress dialog and runs the server reset call on a
 * background task. The task's result either closes the screen with a toast or shows the server's
 * message. The typed address survives recreation because onSaveInstanceState writes it under the
 * "email" key and initViews reads it back.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.NetworkUtils;
import unnamed.RegisterPagerAdapter;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Describe 忘记密码
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    public AccountHelper dialogHelper;
    public TextInputEditText emailInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_forget_password);
        this.dialogHelper = new AccountHelper(this);
        this.initViews(savedInstanceState);
    }

    public final void initViews(Bundle savedInstanceState){
        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.this.finish();
            }
        });
        this.emailInput = this.findViewById(ViewIds.email_input);
        Button confirmButton = this.findViewById(ViewIds.input_confirm);
        confirmButton.setOnClickListener(this);
        // The button starts disabled, and the text watcher registered next is handed this same
        // button.
        NetworkUtils.setButtonEnabled(confirmButton, false);
        this.emailInput.addTextChangedListener(new RegisterPagerAdapter.InputWatcher(11, confirmButton));
        // The saved text is restored after the watcher is attached, so the watcher also sees the
        // restored value.
        if(savedInstanceState != null){
            this.emailInput.setText(savedInstanceState.getString("email"));
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ViewIds.input_confirm) {
            this.requestPasswordReset();
        }
    }

    /**
     * Without connectivity only a toast appears, and neither the progress dialog nor the task is
     * started, so nothing is left to dismiss.
     */
    public final void requestPasswordReset(){
        if(!NetworkUtils.isNetworkAvailable(this)){
            this.dialogHelper.showToastResource(StringResourceIds.network_error);
            return ;
        }
        this.dialogHelper.showProgress();
        // The address is read on the UI thread and passed as the task's only parameter.
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks rather than queuing on
        // the serial default executor.
        new ResetPasswordTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{this.emailInput.getText().toString()});
    }

    /**
     * Holds the activity weakly so a pending request does not keep a closed screen alive. If the
     * activity is gone, doInBackground skips the server call and returns null.
     */
    public static class ResetPasswordTask extends AsyncTask<String, Void, ApiResult> {
        public WeakReference activityRef;

        public ResetPasswordTask(ForgetPasswordActivity target) {
            this.activityRef = new WeakReference(target);
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ForgetPasswordActivity activity = (ForgetPasswordActivity)this.activityRef.get();
            return activity == null ? null : activity.app.serverApi.resetPassword(strings[0]);
        }

        @Override
        public void onPostExecute(ApiResult result) {
            super.onPostExecute(result);
            ForgetPasswordActivity activity = (ForgetPasswordActivity)this.activityRef.get();
            // If either the result or the activity is null, nothing is updated. Code 1 is treated
            // as success and ends the screen; any other code shows result.message in a dialog.
            if(result != null && activity != null){
                AccountHelper dialogHelper = activity.dialogHelper;
                dialogHelper.dismissAll();
                if(result.code == 1){
                    dialogHelper.showToastResource(StringResourceIds.reset_password_over);
                    activity.finish();
                }else{
                    dialogHelper.showMessage(result.message);
                }
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("email", this.emailInput.getText().toString());
    }
}
