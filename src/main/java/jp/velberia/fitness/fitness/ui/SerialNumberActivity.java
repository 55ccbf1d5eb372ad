/*
 * Lets the user enter a code and either redeem it as a coupon or authorize it as a device serial
 * number on the server, with the mode chosen once from the "str_is_coupons" intent extra. A tap on
 * the submit button goes to submitCoupon or activateSerial. Each shows progress and starts
 * SerialNumberTask, which reads the code from the input field, calls the server in the background
 * and reports back on the activity. The serial path first needs the READ_PHONE_STATE permission,
 * and an activity result with request code 6 calls activateSerial again. The input and alert texts
 * are kept across recreation through the saved-instance bundle.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ProfileMapper;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class SerialNumberActivity extends BaseActivity implements View.OnClickListener {
    public TextInputEditText serialInput;
    public TextView alertText;
    public Button serialButton;
    /**
     * Set once in onCreate before initViews runs. The view setup, onClick and the task's
     * onPostExecute all read it to pick coupon or serial behaviour.
     */
    public boolean isCoupons = false;

    public AccountHelper dialogHelper;

    /**
     * The number of execute arguments picks the mode: none means coupon redemption, and one means
     * serial authorization with that argument as the device identifier. In both modes a result of
     * 1 means success and any other value is an error code.
     */
    public static class SerialNumberTask extends AsyncTask<String, Void, Integer> {
        /**
         * Held weakly so a running task does not keep a closed activity alive. Each callback
         * checks for null and skips its work when the activity is gone.
         */
        public WeakReference<SerialNumberActivity> activityRef;
        /**
         * Filled in only on the coupon path: the server message on failure, or the coin count on
         * success. onPostExecute reads them.
         */
        public String errorMessage;
        public int coins = 0;

        public SerialNumberTask(SerialNumberActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SerialNumberActivity activity = activityRef.get();
            if (activity != null) {
                // Lowercases the field text before doInBackground reads it, so the server gets the
                // lowercased code, for example "AbC12" is sent as "abc12".
                activity.serialInput.setText(activity.serialInput.getText().toString().toLowerCase());
            }
        }

        @Override
        public Integer doInBackground(String... params) {
            SerialNumberActivity activity = activityRef.get();
            if (activity != null) {
                String code = activity.serialInput.getText().toString();
                Integer result;
                if (params.length == 0) {
                    // No device id given: redeem a coupon code
                    ApiResult authResult = activity.app.serverApi.redeemCoupon(code, activity.app.userProfile);
                    result = authResult.code;
                    if (authResult.code == 1) {
                        // On success the coupon response data is the granted coin count.
                        this.coins = (Integer) authResult.data;
                    } else {
                        this.errorMessage = authResult.message;
                    }
                } else {
                    result = activity.app.serverApi.authorizeSerial(params[0], code);
                    if (result == 1) {
                        // On success the device code and serial are stored and the app is marked
                        // authorized. A failed activation-log save is only logged and does not
                        // change the result of 1.
                        activity.app.preferences.setDeviceCode(params[0]);
                        activity.app.preferences.setSerialNumber(code);
                        activity.app.setSerialAuthorized(true);

                        ApiResult logResult = activity.app.serverApi.saveActivateLog(params[0], code);
                        if (logResult.code != 1) {
                            Logger.error("SerialNumberActivity", "Save activate log failed: " + logResult.message);
                        }
                    } else {
                        // Any non-success result clears the stored serial timestamp to 0.
                        activity.app.preferences.setSerialTimestamp(0L);
                    }

                    // Runs after both success and failure on the serial path.
                    DatabaseManager.notifyChange2("dummy_serial_number");
                }
                return result;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            SerialNumberActivity activity = activityRef.get();
            if (activity != null) {
                // Dismisses the progress shown by activateSerial or submitCoupon before the
                // outcome is shown.
                activity.dialogHelper.dismissAll();

                if (activity.isCoupons) {
                    if (integer == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("get_coins", this.coins);
                        // Hands the coin count back to the caller under "get_coins" with
                        // RESULT_OK.
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        activity.dialogHelper.showToastText(this.errorMessage);
                    }
                } else {
                    if (integer == 1) {
                        AccountHelper.showToast(activity.getApplicationContext(), StringResourceIds.serial_auth_done);
                        activity.finish();
                    } else {
                        // Turns the server's numeric error code into a message resource through
                        // ProfileMapper.
                        activity.dialogHelper.showToastResource(ProfileMapper.getErrorMessageRes(integer));
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_serial_number);

        dialogHelper = new AccountHelper(this);
        // Must be read before initViews, because titles, hints and button text depend on it.
        // Without the extra, the screen runs in serial mode.
        isCoupons = getIntent().getBooleanExtra("str_is_coupons", false);

        initViews(savedInstanceState);

        String serial = getIntent().getStringExtra("str_serial_code");
        serialInput.setText(serial);
        serialInput.setSelection(serialInput.getText().toString().length());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that initViews reads back when the activity is recreated.
        outState.putString("serial_number", serialInput.getText().toString());
        outState.putString("alert_text", alertText.getText().toString());
    }

    public final void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(getString(isCoupons ? StringResourceIds.coupons_title : StringResourceIds.setting_serial));

        TextView descText = findViewById(ViewIds.description);
        descText.setText(isCoupons ? StringResourceIds.coupons_input_hint : StringResourceIds.serial_input_hint);

        TextView descText2 = findViewById(ViewIds.desc_text);
        if (isCoupons) {
            descText2.setVisibility(View.VISIBLE);
            // Only coupon mode shows this extra description, taken from stored preferences.
            descText2.setText(app.preferences.getCouponDescription());
        } else {
            descText2.setVisibility(View.GONE);
        }

        serialInput = findViewById(ViewIds.serial_input);
        alertText = findViewById(ViewIds.alert_text);
        // Starts the alert line as a single space rather than empty text.
        alertText.setText(" ");
        serialButton = findViewById(ViewIds.serial_button);

        if (isCoupons) {
            serialButton.setText(StringResourceIds.feel_select_done);
        }

        serialButton.setOnClickListener(this);

        // The bundle is null on first creation, so restoring happens only after recreation.
        if (savedInstanceState != null) {
            serialInput.setText(savedInstanceState.getString("serial_number"));
            alertText.setText(savedInstanceState.getString("alert_text"));
        }
    }

    /**
     * Returns at once on empty input. If the phone-state permission is missing, it either shows a
     * rationale dialog whose OK opens this app's settings page, or requests the permission with
     * code 6. In both cases it returns without starting the task.
     */
    public final void activateSerial() {
        if (TextUtils.isEmpty(serialInput.getText().toString())) {
            return;
        }

        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            if (shouldShowRationale(Manifest.permission.READ_PHONE_STATE)) {
                dialogHelper.showOkMessage(getString(StringResourceIds.serial_phone_state_hint), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                });
            } else {
                askPermissions(6, Manifest.permission.READ_PHONE_STATE);
            }
            return;
        }

        dialogHelper.showProgress();

        // Device identifier: Android ID followed by the telephony device ID
        String androidId = Settings.System.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                androidId += tm.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        dialogHelper.showProgress();

        // Passes one argument, so the task takes the serial-authorization path.
        new SerialNumberTask(this).execute(androidId);
    }

    /**
     * Redeems a coupon with no permission check, but stops with a network-error toast when no
     * connection is available.
     */
    public final void submitCoupon() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        dialogHelper.showProgress();

        // Passes no arguments, so the task takes the coupon path.
        new SerialNumberTask(SerialNumberActivity.this).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with request code 6 retries activation; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 6:
                    activateSerial();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled here; the toolbar's back arrow has its own listener,
        // set in initViews.
        if (v.getId() == ViewIds.serial_button) {
            if (isCoupons) {
                submitCoupon();
            } else {
                activateSerial();
            }
        }
    }
}
