/*
 * Drives a multi-page sign-up flow in a ViewPager. Page type 0 builds three pages: email and
 * password, avatar and nickname, and a finish page. Type 1 builds seven profile pages: gender,
 * birthday, height, weight, aims, level and done. Every page view is inflated once in the
 * constructor and the adapter only adds and removes those views, so widget fields stay valid and
 * saveState and restoreState can read and write them by step. Clicks reach onClick, which fills
 * the shared UserProfile and stateFlag and advances through activity.goToNextPage, or starts
 * server calls on BaseApplication.executor whose results are posted to RegisterHandler.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.RegisterActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.WebPageActivity;

public class RegisterPagerAdapter extends androidx.viewpager.widget.PagerAdapter implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "RegisterPagerAdapter";
    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the adapter; executor tasks post their results here instead of touching dialogs
     * or the pager themselves.
     */
    private RegisterHandler handler = new RegisterHandler(this);
    private RegisterActivity activity;
    private UserProfile user;
    /**
     * Avatar chosen for upload; it starts empty and can be replaced by the remote load in
     * createPages, by a restored bundle value or by AvatarLoadTask, and its localPath decides at
     * nickname confirm whether an upload is attempted.
     */
    private DownloadItem avatar;
    /**
     * When true, finishRegistration opens StartActivity before finishing, and openRegisterActivity
     * forwards the value to the next RegisterActivity.
     */
    private boolean backToHome;
    /**
     * One pre-inflated view per pager position, sized 3 or 7 from pageType; instantiateItem and
     * destroyItem only add and remove these same instances.
     */
    private View[] pages;
    private RegisterCallback callback;
    /**
     * 0 selects the email and nickname flow, 1 the profile flow; any other value gives a pager
     * with no pages and no widgets assigned.
     */
    private int pageType;
    private AccountHelper dialogHelper;

    // attribute fields
    private ImageView avatarImage;
    /**
     * The widget fields below are assigned only for the flow that was built, and the other flow's
     * fields stay null, which is why clearInputFocus checks each one.
     */
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private CheckBox mailMagaCheckBox;
    private TextInputEditText nickNameInput;
    private TextInputEditText yearInput;
    private TextInputEditText monthInput;
    private TextInputEditText dayInput;
    private TextInputEditText heightInput;
    private TextInputEditText weightInput;
    private AppCompatCheckBox dietCheckBox;
    private AppCompatCheckBox muscleCheckBox;
    private AppCompatCheckBox shapeCheckBox;
    private Button aimConfirmButton;
    private RadioButton levelRadio1;
    private RadioButton levelRadio2;
    private RadioButton levelRadio3;

    /**
     * Collects one value per answered profile step through UserProfile.addFlag and removeFlag: 2
     * gender, 4 birthday, 8 weight, 16 height, 32 aims, 64 level. It is sent as the flag argument
     * of editProfile and kept across saveState and restoreState.
     */
    private int stateFlag = 0;
    /**
     * These two mark the avatar part and the nickname part of the nickname page as done or
     * skipped; whichever handler message arrives second sees the other flag already set and
     * advances the pager.
     */
    private boolean avatarMissing = false;
    private boolean nicknameMissing = false;

    public RegisterPagerAdapter(RegisterActivity activity, RegisterCallback callback,
                                int pageType, boolean backToHome) {
        this.activity = activity;
        this.callback = callback;
        this.pageType = pageType;
        // dialogHelper and the pages array must exist before createPages runs, because page setup
        // calls createDecimalFilters and writes into pages.
        dialogHelper = new AccountHelper(activity);
        user = new UserProfile();
        avatar = new DownloadItem();
        // Three pages for type 0 and seven otherwise, matching getCount for types 0 and 1.
        pages = new View[pageType == 0 ? 3 : 7];
        createPages(this.pageType);
        this.backToHome = backToHome;
    }

    /**
     * Inflates each page once and wires its listeners. Confirm buttons that depend on typed text
     * start disabled and are re-enabled by the InputWatcher attached to the same inputs. The
     * gender page advances directly from its image clicks, and the level and done buttons have no
     * enabling rule.
     */
    private void createPages(int pageType) {
        if (pageType == 0) {
            Button confirmButton;
            for (int i = 0; i != 3; i++) {
                switch (i) {
                    case 0:
                        TextView textHint;
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_mail_1, null);
                        emailInput = pages[i].findViewById(ViewIds.email_input);
                        passwordInput = pages[i].findViewById(ViewIds.password_input);
                        mailMagaCheckBox = pages[i].findViewById(ViewIds.mail_maga_checkbox);
                        textHint = pages[i].findViewById(ViewIds.text_hint);
                        confirmButton = pages[i].findViewById(ViewIds.input_confirm_1);
                        confirmButton.setOnClickListener(this);
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                        // The email and password watchers combine through static validity flags in
                        // InputWatcher, so the button enables only when both pass, e.g. a matching
                        // email plus a password of at least six characters.
                        emailInput.addTextChangedListener(new InputWatcher(InputWatcher.EMAIL_FILLED, confirmButton));
                        passwordInput.addTextChangedListener(new InputWatcher(InputWatcher.PASSWORD_FILLED, confirmButton));
                        setupPolicyLinks(textHint);
                        break;
                    case 1:
                        AppCompatTextView skipButton;
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_mail_2, null);
                        avatarImage = pages[i].findViewById(ViewIds.profile_image);
                        avatarImage.setOnClickListener(this);
                        nickNameInput = pages[i].findViewById(ViewIds.input_nick_name);
                        confirmButton = pages[i].findViewById(ViewIds.input_confirm_2);
                        confirmButton.setOnClickListener(this);
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                        nickNameInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.NICKNAME_FILLED, confirmButton));
                        // A remote avatar is loaded only for a non-empty avatarUrl and a loginType
                        // other than 0; the returned item replaces the empty avatar, so nickname
                        // confirm can later check its localPath.
                        if (!TextUtils.isEmpty(activity.getProfile().avatarUrl) && activity.getProfile().loginType != 0) {
                            avatar = ImageManager.loadImageWithOptions(
                                    activity, avatarImage, activity.getProfile().avatarUrl,
                                    DrawableRes.setting_photo_reg, 4, null, activity.getProfile().loginType,
                                    false);
                        }
                        break;
                    case 2:
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_mail_done, null);
                        confirmButton = pages[i].findViewById(ViewIds.register_mail_done_confirm);
                        skipButton = pages[i].findViewById(ViewIds.skip_edit_profile);
                        confirmButton.setOnClickListener(this);
                        skipButton.setOnClickListener(this);
                        break;
                }
            }
        } else if (pageType == 1) {
            Button confirmButton;
            for (int i = 0; i != 7; i++) {
                switch (i) {
                    case 0:
                        ImageView maleButton, femaleButton;
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_1, null);
                        maleButton = pages[i].findViewById(ViewIds.male);
                        femaleButton = pages[i].findViewById(ViewIds.female);
                        maleButton.setOnClickListener(this);
                        femaleButton.setOnClickListener(this);
                        break;
                    case 1:
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_2, null);
                        yearInput = pages[i].findViewById(ViewIds.year_input);
                        monthInput = pages[i].findViewById(ViewIds.month_input);
                        dayInput = pages[i].findViewById(ViewIds.day_input);
                        confirmButton = pages[i].findViewById(ViewIds.birthday_input_confirm);
                        // One listener serves all three date fields; a tap on any of them opens
                        // the same picker, which then fills all three.
                        BirthdayPickerListener listener = new BirthdayPickerListener();
                        yearInput.setOnTouchListener(listener);
                        monthInput.setOnTouchListener(listener);
                        dayInput.setOnTouchListener(listener);
                        confirmButton.setOnClickListener(this);
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                        yearInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.YEAR_FILLED, confirmButton));
                        monthInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.MONTH_FILLED, confirmButton));
                        dayInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.DAY_FILLED, confirmButton));
                        break;
                    case 2:
                        AppCompatTextView heightUnit;
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_3, null);
                        heightInput = pages[i].findViewById(ViewIds.height_input);
                        confirmButton = pages[i].findViewById(ViewIds.height_input_confirm);
                        heightUnit = pages[i].findViewById(ViewIds.height_unit);
                        heightUnit.setText(activity.getString(StringResourceIds.height_cm, ""));
                        confirmButton.setOnClickListener(this);
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                        // The decimal filters shape what can be typed, and the HEIGHT_FILLED
                        // watcher then trims a lone ".", a lone "0" or a value over 250.
                        heightInput.setFilters(dialogHelper.createDecimalFilters());
                        heightInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.HEIGHT_FILLED, confirmButton));
                        break;
                    case 3:
                        AppCompatTextView weightUnit;
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_4, null);
                        weightInput = pages[i].findViewById(ViewIds.weight_input);
                        weightUnit = pages[i].findViewById(ViewIds.weight_unit);
                        weightUnit.setText(activity.getString(StringResourceIds.weight_chart_kg, ""));
                        confirmButton = pages[i].findViewById(ViewIds.weight_input_confirm);
                        confirmButton.setOnClickListener(this);
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                        weightInput.setFilters(dialogHelper.createDecimalFilters());
                        weightInput.addTextChangedListener(new InputWatcher(
                                InputWatcher.WEIGHT_FILLED, confirmButton));
                        break;
                    case 4:
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_5, null);
                        dietCheckBox = pages[i].findViewById(ViewIds.checkbox_diet);
                        muscleCheckBox = pages[i].findViewById(ViewIds.checkbox_muscle);
                        shapeCheckBox = pages[i].findViewById(ViewIds.checkbox_shape);
                        aimConfirmButton = pages[i].findViewById(ViewIds.aim_input_confirm);
                        aimConfirmButton.setOnClickListener(this);
                        // Aim confirm starts disabled; onCheckedChanged enables it while at least
                        // one of the three boxes is checked.
                        NetworkUtils.setButtonEnabled(aimConfirmButton, false);
                        dietCheckBox.setOnCheckedChangeListener(this);
                        muscleCheckBox.setOnCheckedChangeListener(this);
                        shapeCheckBox.setOnCheckedChangeListener(this);
                        break;
                    case 5:
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_6, null);
                        levelRadio1 = pages[i].findViewById(ViewIds.radio_level_1);
                        levelRadio2 = pages[i].findViewById(ViewIds.radio_level_2);
                        levelRadio3 = pages[i].findViewById(ViewIds.radio_level_3);
                        // This button is never disabled, so confirming with no radio selected
                        // gives level 0 and leaves flag 64 unset.
                        Button levelConfirmButton = pages[i].findViewById(ViewIds.level_input_confirm);
                        levelConfirmButton.setOnClickListener(this);
                        break;
                    case 6:
                        pages[i] = LayoutInflater.from(activity).inflate(LayoutRes.item_register_profile_done, null);
                        Button startButton = pages[i].findViewById(ViewIds.register_profile_done);
                        startButton.setOnClickListener(this);
                        break;
                }
            }
        }
    }

    /**
     * Puts back what saveState stored for the given step, first replacing the user object and
     * stateFlag from the bundle. For type 1 each step restores its own inputs and those of all
     * earlier pages, e.g. step 3 sets the date fields, height and weight but not the aims or
     * level.
     */
    public void restoreState(Bundle bundle, int pageType, int step) {
        user = bundle.getParcelable("user");
        stateFlag = bundle.getInt("flag");

        if (pageType == 0) {
            if (step == 0) {
                emailInput.setText(bundle.getString("mail"));
                passwordInput.setText(bundle.getString("password"));
                mailMagaCheckBox.setChecked(bundle.getBoolean("mail_maga"));
            } else if (step == 1) {
                avatar = bundle.getParcelable("avatar");
                nickNameInput.setText(bundle.getString("nickname"));

                // The restored avatar is shown again because the ImageView itself is not part of
                // the bundle; DrawableRes.default_image is passed as the default image.
                ImageManager.loadTask(
                        activity, avatarImage, avatar, DrawableRes.default_image);
            }
        } else if (pageType == 1) {
            if (step >= 1) {
                yearInput.setText(bundle.getString("year"));
                monthInput.setText(bundle.getString("month"));
                dayInput.setText(bundle.getString("day"));
            }

            if (step >= 2) {
                heightInput.setText(bundle.getString("height"));
            }

            if (step >= 3) {
                weightInput.setText(bundle.getString("weight"));
            }

            if (step >= 4) {
                dietCheckBox.setChecked(bundle.getBoolean("aim_diet"));
                muscleCheckBox.setChecked(bundle.getBoolean("aim_muscle"));
                shapeCheckBox.setChecked(bundle.getBoolean("aim_shape"));
            }

            if (step >= 5) {
                // Level 0 from getSelectedLevel means nothing was selected, so no radio is
                // toggled; toggle on an unchecked RadioButton checks it.
                int level = bundle.getInt("level");
                if (level == 1) {
                    levelRadio1.toggle();
                } else if (level == 2) {
                    levelRadio2.toggle();
                } else if (level == 3) {
                    levelRadio3.toggle();
                }
            }
        }
    }

    /**
     * Returns the index of the last page, one less than getCount: 2 for type 0 and 6 for type 1.
     */
    public int getStepCount() {
        if (pageType == 0) {
            return 2;
        } else if (pageType == 1) {
            return 6;
        }

        return 0;
    }

    /**
     * Mirrors restoreState. The user and stateFlag are stored before any step check, then the
     * current step's inputs are added. Type 1 uses cumulative thresholds, so a step-4 save holds
     * the date, height, weight and aim values.
     */
    public void saveState(Bundle bundle, int pageType, int step) {
        bundle.putParcelable("user", user);
        bundle.putInt("flag", stateFlag);

        if (pageType == 0) {
            if (step == 0) {
                bundle.putString("mail", emailInput.getText().toString());
                bundle.putString("password", passwordInput.getText().toString());
                bundle.putBoolean("mail_maga", mailMagaCheckBox.isChecked());
            } else if (step == 1) {
                bundle.putParcelable("avatar", avatar);
                bundle.putString("nickname", nickNameInput.getText().toString());
            }
        } else if (pageType == 1) {
            // The user object and flag were already written above, so on the done page only the
            // input fields are left out.
            if (step == 6) {
                // do not save state if reach the last step
                return;
            }

            if (step >= 1) {
                bundle.putString("year", yearInput.getText().toString());
                bundle.putString("month", monthInput.getText().toString());
                bundle.putString("day", dayInput.getText().toString());
            }

            if (step >= 2) {
                bundle.putString("height", heightInput.getText().toString());
            }

            if (step >= 3) {
                bundle.putString("weight", weightInput.getText().toString());
            }

            if (step >= 4) {
                bundle.putBoolean("aim_diet", dietCheckBox.isChecked());
                bundle.putBoolean("aim_muscle", muscleCheckBox.isChecked());
                bundle.putBoolean("aim_shape", shapeCheckBox.isChecked());
            }

            if (step >= 5) {
                bundle.putInt("level", getSelectedLevel());
            }
        }
    }

    /**
     * Maps the first checked radio to 1, 2 or 3, tested in that order, and returns 0 when none is
     * checked.
     */
    private int getSelectedLevel() {
        if (levelRadio1.isChecked()) {
            return 1;
        } else if (levelRadio2.isChecked()) {
            return 2;
        } else if (levelRadio3.isChecked()) {
            return 3;
        }
        return 0;
    }

    /**
     * Shows progress before decoding; AvatarLoadTask dismisses it in onPostExecute when the
     * adapter is still reachable and decoding returned an item.
     */
    private void handleImageResult(Intent intent) {
        dialogHelper.showProgress();
        new AvatarLoadTask(this).execute(new Intent[] {intent});
    }

    /**
     * Offers album or camera. Each branch either starts the picker right away or asks for
     * permissions with request code 0 for album and 1 for camera, the same numbers
     * launchImagePicker takes as its source.
     */
    private void showAvatarDialog() {
        String[] items = new String[] {activity.getString(StringResourceIds.avatar_upload_album),
                activity.getString(StringResourceIds.avatar_upload_camera)};

        dialogHelper.showSingleChoiceDialog(
                null,
                new AccountHelper.ChoiceCallback() {
                    @Override
                    public void onChoiceSelected(String text) {
                        if (text.equals(activity.getString(StringResourceIds.avatar_upload_album))) {
                            if (activity.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                // Picking uses activity request code 1 and the camera uses 0;
                                // handleActivityResult sends both to handleImageResult.
                                ImageManager.pickImage(activity, 1);
                            } else {
                                activity.askPermissions(0, Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        } else if (text.equals(activity.getString(StringResourceIds.avatar_upload_camera))) {
                            // From API level 24 the camera path also requires
                            // WRITE_EXTERNAL_STORAGE; below that only CAMERA is checked.
                            if (Build.VERSION.SDK_INT >= 24) {
                                if (activity.hasPermission(Manifest.permission.CAMERA) &&
                                        activity.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    ImageManager.takePhoto(activity, 0);
                                } else {
                                    activity.askPermissions(1, Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                }
                            } else {
                                if (activity.hasPermission(Manifest.permission.CAMERA)) {
                                    ImageManager.takePhoto(activity, 0);
                                } else {
                                    activity.askPermissions(1, Manifest.permission.CAMERA);
                                }
                            }
                        }
                        // Reported for every choice, after any picker or permission request has
                        // been started.
                        callback.showMessage(text);
                    }
                },
                0,
                items[0], items[1]);
    }

    /**
     * Builds one string from five resources and makes the policy and rule parts clickable; each
     * part opens WebPageActivity with its page_id, 1 for policy and 0 for rules.
     */
    private void setupPolicyLinks(TextView textHint) {
        String policyText = activity.getString(StringResourceIds.about_button_policy);
        String ruleText = activity.getString(StringResourceIds.about_button_rule);
        String hintStart = activity.getString(StringResourceIds.text_hint_1);
        String hintMiddle = activity.getString(StringResourceIds.text_hint_2);
        String hintEnd = activity.getString(StringResourceIds.text_hint_3);
        String hint = hintStart + policyText + hintMiddle + ruleText + hintEnd;
        SpannableString spannedHint = new SpannableString(hint);
        LinkSpan policySpan = new LinkSpan(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebPageActivity.class);
                intent.putExtra("page_id", 1);
                activity.startActivity(intent);
            }
        });

        // Offsets follow the concatenation order above. Example: with hintStart of 5 characters,
        // policyText of 4 and hintMiddle of 3, the policy span covers 5 to 9 and the rule span
        // starts at 5 + 4 + 3 = 12.
        int position = hintStart.length();
        spannedHint.setSpan(policySpan, position, position + policyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        LinkSpan ruleSpan = new LinkSpan(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, WebPageActivity.class);
                intent.putExtra("page_id", 0);
                activity.startActivity(intent);
            }
        });

        position += policyText.length() + hintMiddle.length();
        spannedHint.setSpan(ruleSpan, position, position + ruleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textHint.setText(spannedHint);
        // LinkMovementMethod lets the TextView deliver taps to the ClickableSpans; without it the
        // links would render but not respond.
        textHint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Confirming the dialog ends the whole flow through finishRegistration.
     */
    public void showCancelDialog() {
        dialogHelper.showOkMessage(
                activity.getString(StringResourceIds.register_cancel_hint),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishRegistration();
                    }
                });
    }

    /**
     * Source 0 opens the album picker with request code 1 and source 1 the camera with request
     * code 0; any other value does nothing.
     */
    public void launchImagePicker(int source) {
        if (source == 0) {
            ImageManager.pickImage(activity, 1);
        } else if (source == 1) {
            ImageManager.takePhoto(activity, 0);
        }
    }

    /**
     * Runs on the executor thread from checkEmailAvailable and only posts a message, so the code
     * dialog or the error is shown by RegisterHandler. A result.code of 1 is the success value for
     * every server call in this class.
     */
    private void requestEmailVerification(final String email) {
        ApiResult result = activity.getAppConfig().sendVerifyCode(email);
        if (result.code == 1) {
            Message msg = Message.obtain();
            msg.what = RegisterHandler.SHOW_CODE_DIALOG;
            msg.obj = email;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = RegisterHandler.SHOW_ERROR_DIALOG;
            msg.obj = result.message;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clears the first-start state, opens StartActivity with from_register when backToHome is set,
     * then returns RESULT_OK and finishes. It is reached from the skip button, the cancel dialog
     * and the profile done page.
     */
    public void finishRegistration() {
        activity.getUserData().setFirstStart(false);
        activity.getUserData().setFirstStartTimestamp(0);

        if (backToHome) {
            Intent intent = new Intent(activity, StartActivity.class);
            intent.putExtra("from_register", true);
            activity.startActivity(intent);
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Null checks are needed because only one flow's inputs exist; e.g. in type 0 the date, height
     * and weight fields are never assigned.
     */
    public void clearInputFocus() {
        if (emailInput != null) {
            emailInput.clearFocus();
        }

        if (passwordInput != null) {
            passwordInput.clearFocus();
        }

        if (nickNameInput != null) {
            nickNameInput.clearFocus();
        }

        if (yearInput != null) {
            yearInput.clearFocus();
        }

        if (monthInput != null) {
            monthInput.clearFocus();
        }

        if (dayInput != null) {
            dayInput.clearFocus();
        }

        if (heightInput != null) {
            heightInput.clearFocus();
        }

        if (weightInput != null) {
            weightInput.clearFocus();
        }
    }

    /**
     * First step of the email chain: checkMail, then sendVerifyCode, then the code dialog, then
     * registerAccount. Both server calls run in one executor task. The network check comes before
     * showProgress, so no progress dialog is left open when offline.
     */
    private void checkEmailAvailable() {
        final String email = emailInput.getText().toString();

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        dialogHelper.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = activity.getAppConfig().checkMail(email);
                if (result.code == 1) {
                    requestEmailVerification(email);
                } else {
                    Message msg = Message.obtain();
                    msg.what = RegisterHandler.SHOW_ERROR_DIALOG;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Request codes 0 (camera) and 1 (album) feed the avatar decoder. Code 2 is the result of the
     * RegisterActivity started by openRegisterActivity; an OK result there finishes this activity
     * with RESULT_OK as well.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    handleImageResult(data);
                    break;
                case 1:
                    handleImageResult(data);
                    break;
                case 2:
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
            }
        } else if (requestCode == 0 || requestCode == 1) {
            callback.onAvatarProcessed(false);
        }
    }

    /**
     * Uploads the avatar together with the activity's profile. Success posts PROFILE_UPDATED;
     * failure posts an error and calls onProfileUpdated on the executor thread.
     */
    private void updateProfile() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = activity.getAppConfig().uploadAvatar(
                        avatar, activity.getProfile());

                if (result.code == 1) {
                    handler.sendEmptyMessage(RegisterHandler.PROFILE_UPDATED);
                } else {
                    Message msg = Message.obtain();
                    msg.what = RegisterHandler.SHOW_ERROR_DIALOG;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                    callback.onProfileUpdated();
                }
            }
        });
    }

    private void registerAccount(final String code) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        // Captures the email, password and mail-magazine choice before the task starts, so the
        // worker only uses plain values.
        final String email = emailInput.getText().toString();
        final String password = passwordInput.getText().toString();
        final boolean mailMaga = mailMagaCheckBox.isChecked();
        dialogHelper.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = activity.getAppConfig().registerMail(
                        email, password, code, mailMaga, activity.getProfile());

                // On success ACCOUNT_CREATED advances the pager through the handler, while
                // onRegisterSuccess is called directly on the executor thread.
                if (result.code == 1) {
                    handler.sendEmptyMessage(RegisterHandler.ACCOUNT_CREATED);
                    callback.onRegisterSuccess();
                } else {
                    Message msg = Message.obtain();
                    msg.what = RegisterHandler.SHOW_ERROR_DIALOG;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Stores the weight as an ExerciseRecord with fixed reps and sets values and the current time
     * in durationMillis; "health" observers are notified only when saveWeightRecord reports
     * success.
     */
    private void saveWeight(final float weight) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ExerciseRecord record = new ExerciseRecord();
                record.reps = 1;
                record.sets = 2;
                record.weight = weight;
                record.durationMillis = System.currentTimeMillis();
                record.intensity = 0;

                boolean result = activity.getDbHelper().saveWeightRecord(record);
                if (result) {
                    DatabaseManager.notifyChange2("health");
                }
            }
        });
    }

    /**
     * flag is a stateFlag value. With 0 nothing was answered, so nothing is sent and the pager
     * just advances. Otherwise editProfile runs on the executor, and on success what is posted,
     * choosing the follow-up: NICKNAME_SAVED or PROFILE_CREATED.
     */
    private void saveProfile(final int flag, final UserProfile user, final int what) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        if (flag == 0) {
            activity.goToNextPage();
            return;
        }

        dialogHelper.showProgressDialog("");
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // editProfile receives both the edited user and the application's current
                // userProfile.
                BaseApplication baseApplication = (BaseApplication) activity.getApplication();
                ApiResult result = activity.getAppConfig().editProfile(
                        flag, user, baseApplication.userProfile);

                if (result.code == 1) {
                    handler.sendEmptyMessage(what);
                } else {
                    Logger.error(
                            TAG, "Edit profile error: " + result.code);
                    Message msg = Message.obtain();
                    msg.what = RegisterHandler.SHOW_ERROR_DIALOG;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Starts another RegisterActivity with str_type 1 and request code 2; handleActivityResult
     * turns its OK result into finishing this activity.
     */
    private void openRegisterActivity() {
        activity.getUserData().setFirstStart(false);
        activity.getUserData().setFirstStartTimestamp(0);

        Intent intent = new Intent(activity, RegisterActivity.class);
        intent.putExtra("str_type", 1);
        intent.putExtra("str_back_to_home", backToHome);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        if (pageType == 0) {
            return 3;
        } else if (pageType == 1) {
            return 7;
        }

        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pages after removal, so instantiateItem can add the same instance back
        // later and its entered text survives.
        container.removeView(pages[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages[position]);
        return pages[position];
    }

    /**
     * Dispatches on the clicked view id. Profile steps write into user and stateFlag and advance
     * locally, while the email, nickname and level steps may start server calls whose results
     * arrive through RegisterHandler.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.input_confirm_1) {
            NetworkUtils.hideKeyboard(activity, emailInput);
            checkEmailAvailable();
            // Called as soon as the check is started, not after its result.
            callback.onEmailConfirmed();
        } else if (id == ViewIds.input_confirm_2) {
            // With no local file the avatar part counts as done at once through avatarMissing;
            // otherwise the PROFILE_UPDATED message from the upload sets it later.
            if (TextUtils.isEmpty(avatar.localPath) || !FileUtils.fileExists(avatar.localPath)) {
                avatarMissing = true;
            } else {
                updateProfile();
            }

            // An empty nickname marks that part done at once. A non-empty one is saved with flag 1
            // and NICKNAME_SAVED, and the pager advances once both avatarMissing and
            // nicknameMissing are set.
            if (!TextUtils.isEmpty(nickNameInput.getText().toString())) {
                user.userName = nickNameInput.getText().toString();
                saveProfile(1, user, RegisterHandler.NICKNAME_SAVED);
            } else {
                nicknameMissing = true;
            }
            callback.onNicknameConfirmed();
        } else if (id == ViewIds.profile_image) {
            showAvatarDialog();
            callback.onAvatarRequested();
        } else if (id == ViewIds.register_mail_done_confirm) {
            // Continues to another RegisterActivity, while the skip button below ends the flow
            // here.
            openRegisterActivity();
            callback.onMailChoice(true);
        } else if (id == ViewIds.skip_edit_profile) {
            finishRegistration();
            callback.onMailChoice(false);
        } else if (id == ViewIds.male) {
            // Either gender button stores its value (1 male, 2 female) and sets flag 2; this page
            // has no confirm button.
            user.gender = 1;
            stateFlag = UserProfile.addFlag(stateFlag, 2);
            activity.goToNextPage();
        } else if (id == ViewIds.female) {
            user.gender = 2;
            stateFlag = UserProfile.addFlag(stateFlag, 2);
            activity.goToNextPage();
        } else if (id == ViewIds.birthday_input_confirm) {
            String yearString = yearInput.getText().toString();
            String monthString = monthInput.getText().toString();
            String dayString = dayInput.getText().toString();

            // Example: year "1990", month "1" and day "1" give "1990-1-1" for parseDateToMillis.
            // If any field is empty, the birthday and flag 4 keep their previous values and the
            // pager still advances.
            if (!TextUtils.isEmpty(yearString) && !TextUtils.isEmpty(monthString) && !TextUtils.isEmpty(dayString)) {
                String birthdayString = yearString + "-" + monthString + "-" + dayString;
                long birthdayMillis = NetworkUtils.parseDateToMillis(birthdayString);
                user.birthday = birthdayMillis;
                stateFlag = UserProfile.addFlag(stateFlag, 4);
            }

            activity.goToNextPage();
        } else if (id == ViewIds.height_input_confirm) {
            String heightString = heightInput.getText().toString();

            // An empty field clears the height and flag 16, so a value from an earlier visit does
            // not linger. Float.parseFloat relies on the decimal filters and InputWatcher to keep
            // the text numeric.
            if (TextUtils.isEmpty(heightString)) {
                user.height = 0;
                stateFlag = UserProfile.removeFlag(stateFlag, 16);
            } else {
                float height = Float.parseFloat(heightString);
                user.height = height;
                stateFlag = UserProfile.addFlag(stateFlag, 16);
            }

            activity.goToNextPage();
        } else if (id == ViewIds.weight_input_confirm) {
            String weightString = weightInput.getText().toString();

            if (TextUtils.isEmpty(weightString)) {
                user.weight = 0;
                stateFlag = UserProfile.removeFlag(stateFlag, 8);
            } else {
                float weight = Float.parseFloat(weightString);
                user.weight = weight;
                stateFlag = UserProfile.addFlag(stateFlag, 8);
            }

            activity.goToNextPage();
        } else if (id == ViewIds.aim_input_confirm) {
            // Each box adds or removes its own aim value (diet 1, muscle 4, shape 2), so
            // unchecking on a return visit clears it too; flag 32 then follows whether user.aim is
            // non-zero.
            if (dietCheckBox.isChecked()) {
                user.addAimFlag(1);
            } else {
                user.removeAim(1);
            }

            if (muscleCheckBox.isChecked()) {
                user.addAimFlag(4);
            } else {
                user.removeAim(4);
            }

            if (shapeCheckBox.isChecked()) {
                user.addAimFlag(2);
            } else {
                user.removeAim(2);
            }

            if (user.aim == 0) {
                stateFlag = UserProfile.removeFlag(stateFlag, 32);
            } else {
                stateFlag = UserProfile.addFlag(stateFlag, 32);
            }

            activity.goToNextPage();
        } else if (id == ViewIds.level_input_confirm) {
            user.level = getSelectedLevel();

            if (user.level != 0) {
                stateFlag = UserProfile.addFlag(stateFlag, 64);
            }

            // A userId of -1 keeps the profile local through activity.saveProfile and advances at
            // once. Otherwise the whole stateFlag is sent, and PROFILE_CREATED advances the pager
            // after success.
            if (activity.getProfile().userId == -1) {
                activity.saveProfile(user);
                activity.goToNextPage();
            } else {
                saveProfile(stateFlag, user, RegisterHandler.PROFILE_CREATED);
            }
        } else if (id == ViewIds.register_profile_done) {
            // Records that profile input was completed before ending the flow.
            activity.getUserData().setInputProfile(true);
            finishRegistration();
        }
    }

    /**
     * Enables a confirm button from the text of one field, with the step code passed at
     * construction choosing the rule. The validity flags are static, so every watcher in the
     * process shares them: the email and password watchers, or the three date watchers, combine
     * through these fields, and resetValidity clears them.
     */
    public static class InputWatcher implements TextWatcher {

        private static boolean emailValid = false,
                passwordValid = false,
                flag2Filled = false,
                flag3Filled = false,
                flag4Filled = false,
                yearFilled = false,
                monthFilled = false,
                dayFilled = false;

        private static final int EMAIL_FILLED = 0, PASSWORD_FILLED = 1, NICKNAME_FILLED = 5;
        private static final int FLAG2_FILLED = 2, FLAG3_FILLED = 3, FLAG4_FILLED = 4;
        private static final int YEAR_FILLED = 6, MONTH_FILLED = 7, DAY_FILLED = 8;
        private static final int HEIGHT_FILLED = 9, WEIGHT_FILLED = 10, EMAIL_FILLED_PASSWORD = 11;
        private int step;
        private Button confirmButton;
        private Pattern emailPattern;

        public InputWatcher(int step, Button confirmButton) {
            this.step = step;
            this.confirmButton = confirmButton;
            emailPattern = Pattern.compile("^([.a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{1,10}){1,10})$");
        }

        public static void resetValidity() {
            emailValid = false;
            passwordValid = false;
            flag2Filled = false;
            flag3Filled = false;
            flag4Filled = false;
            yearFilled = false;
            monthFilled = false;
            dayFilled = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();

            switch (step) {
                case EMAIL_FILLED:
                    emailValid = !TextUtils.isEmpty(text) && isValidEmail(text);
                    NetworkUtils.setButtonEnabled(confirmButton, emailValid && passwordValid);
                    break;
                case PASSWORD_FILLED:
                    // Only length is checked: "12345" fails and "123456" passes.
                    passwordValid = !TextUtils.isEmpty(text) && text.length() >= 6;
                    NetworkUtils.setButtonEnabled(confirmButton, emailValid && passwordValid);
                    break;
                case FLAG2_FILLED:
                    flag2Filled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, flag2Filled && flag3Filled && flag4Filled);
                    break;
                case FLAG3_FILLED:
                    flag3Filled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, flag2Filled && flag3Filled && flag4Filled);
                    break;
                case FLAG4_FILLED:
                    flag4Filled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, flag2Filled && flag3Filled && flag4Filled);
                    break;
                case NICKNAME_FILLED:
                    NetworkUtils.setButtonEnabled(confirmButton, !TextUtils.isEmpty(text));
                    break;
                case YEAR_FILLED:
                    yearFilled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, yearFilled && monthFilled && dayFilled);
                    break;
                case MONTH_FILLED:
                    monthFilled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, yearFilled && monthFilled && dayFilled);
                    break;
                case DAY_FILLED:
                    dayFilled = !TextUtils.isEmpty(text);
                    NetworkUtils.setButtonEnabled(confirmButton, yearFilled && monthFilled && dayFilled);
                    break;
                // Height and weight share one rule: a lone ".", a lone "0" or a value above 250
                // loses its last character, e.g. "251" becomes "25". The delete edits the same
                // Editable, so afterTextChanged runs again for the shortened text, and a deleted
                // "0" leaves an empty field with the button disabled.
                case HEIGHT_FILLED:
                case WEIGHT_FILLED:
                    if (TextUtils.isEmpty(editable)) {
                        NetworkUtils.setButtonEnabled(confirmButton, false);
                    } else {
                        // drop the last typed character if the value is out of range
                        if (editable.toString().equals(".") ||
                                Float.valueOf(editable.toString()) > 250f ||
                                editable.toString().equals("0")) {
                            editable.delete(editable.length() - 1, editable.length());
                        }

                        NetworkUtils.setButtonEnabled(confirmButton, !TextUtils.isEmpty(editable));
                    }
                    break;
                case EMAIL_FILLED_PASSWORD:
                    NetworkUtils.setButtonEnabled(confirmButton,
                            !TextUtils.isEmpty(text) && isValidEmail(text));
                    break;
            }
        }

        private boolean isValidEmail(String email) {
            // Requires an "@" and a full match of emailPattern; matches() tests the whole string,
            // not a substring.
            return email.contains("@") && emailPattern.matcher(email).matches();
        }
    }

    /**
     * Clickable span that runs its Runnable on tap and draws in the register_progress colour with
     * an underline.
     */
    private class LinkSpan extends ClickableSpan {

        private Runnable action;

        public LinkSpan(Runnable action) {
            this.action = action;
        }

        @Override
        public void onClick(View view) {
            action.run();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(activity.getResources().getColor(ColorRes.register_progress));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Shared by all three aim boxes; any change recomputes the button from all three, so
     * unchecking the last one disables it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        NetworkUtils.setButtonEnabled(aimConfirmButton,
                dietCheckBox.isChecked() || muscleCheckBox.isChecked() || shapeCheckBox.isChecked());
    }

    /**
     * Replaces typing in the three date fields with a date picker.
     */
    private class BirthdayPickerListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // performClick runs for every touch event, while the picker opens only on ACTION_UP.
            view.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Defaults to 1990-1-1 unless all three fields already hold values, so reopening
                // the picker starts from the current choice.
                int year = 1990, month = 1, day = 1;
                String yearString = yearInput.getText().toString();
                String monthString = monthInput.getText().toString();
                String dayString = dayInput.getText().toString();

                if (!TextUtils.isEmpty(yearString) && !TextUtils.isEmpty(monthString) && !TextUtils.isEmpty(dayString)) {
                    year = Integer.parseInt(yearString);
                    month = Integer.parseInt(monthString);
                    day = Integer.parseInt(dayString);
                }

                dialogHelper.showDatePicker(new AccountHelper.DateSetCallback() {
                    @Override
                    public void onDateSet2(int year, int month, int day) {
                        yearInput.setText(String.valueOf(year));
                        monthInput.setText(String.valueOf(month));
                        dayInput.setText(String.valueOf(day));
                    }
                }, year, month, day);
            }
            // Returning true consumes every touch, so the field's own touch handling does not run
            // and text arrives only from the picker callback.
            return true;
        }
    }

    /**
     * Runs worker results on the thread the adapter was created on. It holds the adapter through a
     * WeakReference, so queued messages do not keep it alive and are ignored once it is gone.
     */
    private static class RegisterHandler extends Handler {

        private static final int SHOW_CODE_DIALOG = 1;
        private static final int ACCOUNT_CREATED = 2;
        private static final int PROFILE_UPDATED = 3;
        private static final int NICKNAME_SAVED = 4;
        private static final int PROFILE_CREATED = 5;
        private static final int SHOW_ERROR_DIALOG = 6;

        private WeakReference activityRef;

        public RegisterHandler(RegisterPagerAdapter adapter) {
            activityRef = new WeakReference(adapter);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // The message cases are handled here in dispatchMessage, after the default dispatch
            // has run.
            final RegisterPagerAdapter adapter = (RegisterPagerAdapter) activityRef.get();
            if (adapter != null) {
                switch (msg.what) {
                    // Posted by requestEmailVerification with the email as obj; the code the user
                    // enters starts registerAccount.
                    case SHOW_CODE_DIALOG:
                        adapter.dialogHelper.dismissAll();
                        adapter.dialogHelper.showVerifyCodeDialog((String) msg.obj, new AccountHelper.TextInputCallback() {
                            @Override
                            public void onTextEntered(String text) {
                                adapter.registerAccount(text);
                                // Reported as soon as a code is entered, before the registration
                                // result is known.
                                adapter.callback.onNicknameVerified();
                            }
                        });
                        break;
                    // Used for every failed server call, with result.message as the text;
                    // dismissAll closes any progress dialog first.
                    case SHOW_ERROR_DIALOG:
                        adapter.dialogHelper.dismissAll();
                        adapter.dialogHelper.showMessage((String) msg.obj);
                        break;
                    // Sent after editProfile succeeds on the level page; it notifies
                    // "dummy_register_done" observers, may store a weight record, then advances to
                    // the done page.
                    case PROFILE_CREATED:
                        adapter.dialogHelper.dismissAll();
                        DatabaseManager.notifyChange2("dummy_register_done");

                        // The weight comes from the activity's user data, not from this adapter's
                        // user object, and a value of 0 skips the record.
                        float weight = adapter.activity.getUserData().getWeight();
                        if (weight != 0) {
                            adapter.saveWeight(weight);
                        }

                        adapter.activity.goToNextPage();
                        break;
                    case PROFILE_UPDATED:
                        // Marks the avatar part done and advances only if the nickname part is
                        // already done; NICKNAME_SAVED below is the mirror image.
                        adapter.dialogHelper.dismissAll();
                        adapter.avatarMissing = true;
                        if (adapter.nicknameMissing) {
                            adapter.activity.goToNextPage();
                        }
                        break;
                    case NICKNAME_SAVED:
                        adapter.dialogHelper.dismissAll();
                        adapter.nicknameMissing = true;
                        if (adapter.avatarMissing) {
                            adapter.activity.goToNextPage();
                        }
                        break;
                    case ACCOUNT_CREATED:
                        adapter.dialogHelper.dismissAll();
                        // Notifies "dummy_get_user_data" observers, then moves from the email page
                        // to the avatar and nickname page.
                        DatabaseManager.notifyChange2("dummy_get_user_data");
                        adapter.activity.goToNextPage();
                        break;
                }
            }
        }
    }

    /**
     * Reports user actions and results to the host. onRegisterSuccess, onProfileUpdated and
     * onAvatarProcessed can be called from background threads in the code above.
     */
    public interface RegisterCallback {

        void showMessage(String text);

        void onEmailConfirmed();

        void onNicknameConfirmed();

        void onAvatarRequested();

        void onMailChoice(boolean openEmail);

        void onNicknameVerified();

        void onAvatarProcessed(boolean success);

        void onProfileUpdated();

        void onRegisterSuccess();
    }

    /**
     * Decodes a picked or captured image off the main thread and shows it in onPostExecute. It
     * uses the raw AsyncTask type, so the Intent array and the result are cast.
     */
    private static class AvatarLoadTask extends AsyncTask {

        private WeakReference activityRef;

        public AvatarLoadTask(RegisterPagerAdapter adapter) {
            activityRef = new WeakReference(adapter);
        }

        @Override
        protected DownloadItem doInBackground(Object[] params) {
            return decodeAvatar((Intent[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            onAvatarDecoded((DownloadItem) result);
        }

        private DownloadItem decodeAvatar(Intent... params) {
            RegisterPagerAdapter adapter = (RegisterPagerAdapter) activityRef.get();
            DownloadItem avatar = null;

            if (adapter != null) {
                avatar = new DownloadItem();
                String[] result = new String[2];
                // Passes 480 by 480 and a two-element array that the call fills: index 0 becomes
                // localPath and index 1 is given to splitName.
                boolean success = ImageManager.handleImageResult(
                        adapter.activity, params[0],
                        480, 480, result);

                if (success) {
                    // success
                    Logger.debug(TAG, "Handle result ok: " + result[1]);
                    avatar.type = 3;
                    avatar.localPath = result[0];
                    avatar.splitName(result[1]);
                    // onAvatarProcessed runs here on the background thread. A failed decode still
                    // returns a non-null empty item, which onAvatarDecoded displays and assigns,
                    // so a later nickname confirm sees no localPath.
                    adapter.callback.onAvatarProcessed(true);
                } else {
                    // failed
                    Logger.error(TAG, "Handle image error!");
                    adapter.callback.onAvatarProcessed(false);
                }
            }

            return avatar;
        }

        private void onAvatarDecoded(DownloadItem avatar) {
            RegisterPagerAdapter adapter = (RegisterPagerAdapter) activityRef.get();
            // A null item means the adapter was already gone while decoding.
            if (adapter != null && avatar != null) {
                adapter.dialogHelper.dismissAll();
                ImageManager.loadTask(
                        adapter.activity, adapter.avatarImage, avatar, DrawableRes.default_image);
                // The decoded item replaces avatar only after it is displayed. The nickname
                // confirm later checks localPath on this object.
                adapter.avatar = avatar;
            }
        }
    }
}
