/*
 * Asks for Google Fit step-count access before opening the step detail screen. Tapping the agree
 * button checks whether the last signed-in account already holds the cumulative and delta step
 * permissions. If it does not, the permissions are requested and the flow continues in
 * onActivityResult; if it does, the flow goes straight on. Both successful paths open
 * StepDetailActivity, signal a change under the key the detail screen observes, and close this
 * screen.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Google Fitの歩数パーミッションを取得する画面
 */
public class StepCountActivity extends BaseActivity implements View.OnClickListener {


    public final void layoutViews() {
        Button stepCount = findViewById(ViewIds.step_count);
        TextView stepCancel = findViewById(ViewIds.step_cancel);
        // All three images are sized from one sixth of the screen width. On a 1080-pixel-wide
        // screen the side images become 180 by 180 and the center image 90 by 90.
        int basePixels = NetworkUtils.getScreenWidth(this) / 6;

        ImageView centerImage = findViewById(ViewIds.center_image);
        ImageView leftImage = findViewById(ViewIds.left_image);
        ImageView rightImage = findViewById(ViewIds.right_image);

        ViewGroup.LayoutParams params = centerImage.getLayoutParams();
        params.width = params.height = basePixels / 2;
        centerImage.setLayoutParams(params);

        params = leftImage.getLayoutParams();
        params.height = basePixels;
        params.width = basePixels;
        leftImage.setLayoutParams(params);

        params = rightImage.getLayoutParams();
        params.height = basePixels;
        params.width = basePixels;
        rightImage.setLayoutParams(params);

        stepCount.setOnClickListener(this);
        stepCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK for request code 4097, including a cancelled permission dialog,
        // only shows an error toast and leaves this screen open.
        if (resultCode != Activity.RESULT_OK || requestCode != 4097) {
            AccountHelper.showToast(this, StringResourceIds.step_count_error);
            return;
        }

        // 歩数計ページへ遷移
        startActivity(new Intent(this, StepDetailActivity.class));
        // 歩数データの変更を通知
        DatabaseManager.notifyChange2("dummy_google_fit_step");
        app.sessionTracker.trackEvent("step", "start step permission");
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.step_count) {
            FitnessOptions fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .build();
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
                // The result comes back to onActivityResult under request code 4097, which must
                // match the code checked there.
                GoogleSignIn.requestPermissions(
                        this,
                        4097,
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions);
            } else {
                // すでにパーミッション付与済みなのでStep Detailへ遷移
                startActivity(new Intent(this, StepDetailActivity.class));
                // 歩数データの変更を通知
                DatabaseManager.notifyChange2("dummy_google_fit_step");
                finish();
            }
            // Recorded on every agree tap, whether the permission dialog was shown or skipped.
            app.sessionTracker.trackEvent("step", "agree step permission");
        }
        else if (v.getId() == ViewIds.step_cancel) {
            // 何もせずアクティビティ終了
            finish();
            // finish only schedules the close, so this tracking call still runs.
            app.sessionTracker.trackEvent("step", "cancel step permission");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_step_count);
        layoutViews();
    }
}
