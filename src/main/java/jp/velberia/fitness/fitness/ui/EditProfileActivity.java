/*
 * Builds the screen where a signed-in user views and edits their profile: nickname, gender,
 * height, aim, level, birthday, mail and friend-share switches, introduction, avatar and
 * background image, plus logout. Each edit dialog builds a partial UserProfile and hands it to
 * editProfile, which calls the server on BaseApplication.executor and posts a message code to
 * ProfileHandler. The handler, bound to the main looper, redraws the matching field from
 * app.userProfile, shows errors (code 13), or starts the trim step (code 14). Image changes run
 * picker or camera, then handleImageResult, then ImageTrimActivity, then upload in
 * onActivityResult. Logout clears user data and fires a "dummy_delete_user_data" change, which
 * this activity's own observer turns into message 6 to finish itself.
 */
package jp.velberia.fitness.fitness.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DimensionIds;
import unnamed.DownloadItem;
import unnamed.DrawableRes;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.StringResourceIds;
import unnamed.UserPreferences;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * Listens for clicks on every editable row and on both images, and receives permission results
 * from BaseActivity through PermissionCallback.
 */
public class EditProfileActivity extends BaseActivity implements View.OnClickListener,
        BaseActivity.PermissionCallback {

    /**
     * Shows toasts, progress, choice, input and date dialogs; handler cases dismiss its dialogs
     * with dismissAll once a background task reports back.
     */
    public AccountHelper dialogs;

    public ImageView profileImageView;
    public ImageView backImageView;

    public TextView nickNameView;
    public TextView genderView;
    public TextView heightView;
    public TextView aimView;
    public TextView levelView;
    public TextView birthdayView;
    public TextView mailMagaView;
    public TextView friendShareView;
    public TextView introductionView;

    /**
     * Created in onCreate on the main thread with the no-argument Handler constructor, so
     * background tasks that post to it have their UI work run on the main thread.
     */
    public ProfileHandler handler;
    /**
     * Holds the view id of the image last tapped, profile_image or back_image, so
     * handleImageResult can tell later which image the picked picture is for; 0 until one is
     * tapped.
     */
    public int imageTargetId = 0;

    /**
     * Constructed with a null Handler, so onChange is not posted to any looper; it only forwards
     * message 6, and the handler then dismisses dialogs and finishes the screen.
     */
    public ContentObserver userDataObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Fires when deleteUserData notifies "dummy_delete_user_data", which is how the logout
            // flow ends up closing this screen.
            getHandler(EditProfileActivity.this).sendEmptyMessage(6);
        }
    };

    /**
     * Looks up every view, sizes the header from the screen width, hides the password row for
     * non-zero login types and sends all row and image clicks to onClick; onCreate must call it
     * before bindProfileData, which writes into these fields.
     */
    public final void initViews() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        TextView titleView = findViewById(ViewIds.title_text);
        titleView.setText(getString(StringResourceIds.profile_title));

        backImageView = findViewById(ViewIds.back_image);
        RelativeLayout imageLayout = findViewById(ViewIds.image_layout);
        ViewGroup.LayoutParams layoutParams = imageLayout.getLayoutParams();
        // The header area is half as tall as the screen is wide, e.g. 540 px on a 1080 px wide
        // screen.
        layoutParams.height = NetworkUtils.getScreenWidth(this) / 2;
        imageLayout.setLayoutParams(layoutParams);
        RelativeLayout backImageLayout = findViewById(ViewIds.back_image_layout);
        ViewGroup.LayoutParams backParams = backImageLayout.getLayoutParams();
        int margin = (int) getResources().getDimension(
                DimensionIds.edit_profile_image_margin);
        int imageSize = (int) getResources().getDimension(
                DimensionIds.edit_profile_image_size) / 2;
        // The background image stops above the avatar: half the width minus the margin minus half
        // the avatar size. The cast binds before the division, so the halving is integer division;
        // e.g. width 1080, margin 16, size 120 gives 540 - 16 - 60 = 464.
        backParams.height = NetworkUtils.getScreenWidth(this) / 2 - margin - imageSize;
        backImageLayout.setLayoutParams(backParams);

        nickNameView = findViewById(ViewIds.nick_name);
        genderView = findViewById(ViewIds.gender);
        heightView = findViewById(ViewIds.height);
        aimView = findViewById(ViewIds.aim);
        levelView = findViewById(ViewIds.level);
        birthdayView = findViewById(ViewIds.birthday);
        mailMagaView = findViewById(ViewIds.mail_maga);
        friendShareView = findViewById(ViewIds.friend_share);
        introductionView = findViewById(ViewIds.introduction);

        RelativeLayout nickNameLayout = findViewById(ViewIds.edit_nick_name);
        RelativeLayout genderLayout = findViewById(ViewIds.edit_gender);
        RelativeLayout heightLayout = findViewById(ViewIds.edit_height);
        RelativeLayout aimLayout = findViewById(ViewIds.edit_aim);
        RelativeLayout levelLayout = findViewById(ViewIds.edit_level);
        RelativeLayout birthdayLayout = findViewById(ViewIds.edit_birthday);
        RelativeLayout passwordLayout = findViewById(ViewIds.edit_password);
        RelativeLayout mailMagaLayout = findViewById(ViewIds.edit_mail_maga);
        RelativeLayout friendShareLayout = findViewById(ViewIds.edit_friend_share);
        RelativeLayout introductionLayout = findViewById(ViewIds.edit_introduction);
        RelativeLayout logoutLayout = findViewById(ViewIds.edit_logout);
        profileImageView = findViewById(ViewIds.profile_image);

        // Password editing is only shown for login type 0
        RelativeLayout passwordEditLayout = findViewById(ViewIds.edit_password_layout);
        passwordEditLayout.setVisibility(app.userProfile.loginType == 0 ? View.VISIBLE
                : View.GONE);

        profileImageView.setOnClickListener(this);
        nickNameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        heightLayout.setOnClickListener(this);
        aimLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        mailMagaLayout.setOnClickListener(this);
        friendShareLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    /**
     * Sends one profile change to the server off the main thread. flag picks the field (1 name, 2
     * gender, 4 birthday, 16 height, 32 aim, 64 level, 1024 mail, 4096 friend share, 8192
     * introduction), userProfile carries only that new value, and messageId is the handler case
     * that redraws the field. Without a network only a toast is shown and no progress dialog
     * opens.
     */
    public final void editProfile(final int flag, final UserProfile userProfile, final int messageId) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogs.showToastResource(StringResourceIds.network_error);
            return;
        }
        // Left open until the handler's success case or error case 13 calls dismissAll.
        dialogs.showProgressDialog("");

        BaseApplication.executor.execute(new Runnable() {

            @Override
            public void run() {
                ApiResult result = app.serverApi
                        .editProfile(flag, userProfile, app.userProfile);
                // A result code of 1 is success; the handler then reads the new value from
                // app.userProfile, not from the partial profile passed in.
                if (result.code == 1) {
                    getHandler(EditProfileActivity.this).sendEmptyMessage(messageId);
                } else {
                    Logger.error("EditProfileActivity", "Edit profile error: " + result.code);
                    // Error path: case 13 shows result.message in a dialog.
                    Message message = Message.obtain();
                    message.what = 13;
                    message.obj = result.message;
                    getHandler(EditProfileActivity.this).sendMessage(message);
                }
            }
        });
    }

    /**
     * Refreshes app.userProfile from the server on entry so the screen does not rely only on
     * cached data. It gives no feedback at all when offline or when the call fails; on success
     * message 9 rebinds every field.
     */
    public final void syncProfileToServer() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        BaseApplication.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Passes app.userProfile as the target, and message 9 then redraws from that same
                // object.
                ApiResult result = app.serverApi.getProfile(
                        app.preferences.getUserId(), app.userProfile);
                if (result.code == 1) {
                    getHandler(EditProfileActivity.this).sendEmptyMessage(9);
                }
            }
        });
    }

    // /////////////////////////////////////////////////////////////////////////
    // Lifecycle
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_edit_profile);

        // Must exist before any background task or the observer can post through getHandler.
        handler = new ProfileHandler(this);

        this.setPermissionCallback(this);
        dialogs = new AccountHelper(this);
        initViews();
        bindProfileData();
        // Runs after bindProfileData, so cached values show at once and are redrawn if the fetch
        // succeeds.
        syncProfileToServer();

        // Paired with the unregister in onDestroy, so a logout finishes this screen only while it
        // is alive.
        DatabaseManager.registerObserver("dummy_delete_user_data", userDataObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the observer would keep a reference to a destroyed activity and keep
        // posting to its handler.
        DatabaseManager.unregisterObserver(userDataObserver);
    }

    // /////////////////////////////////////////////////////////////////////////
    // User data deletion
    // /////////////////////////////////////////////////////////////////////////

    public static synchronized void deleteUserData(
            UserProfile userProfile, UserPreferences preferences, DatabaseManager provider) {
        // A userId of -1 means no user is signed in, so there is nothing to delete and no change
        // notification is sent.
        if (userProfile.userId == -1L) {
            return;
        }

        // Login type 1 is the Facebook login, so its SDK session is also logged out.
        if (userProfile.loginType == 1) {
            LoginManager.getInstance().logOut();
        }

        // The avatar file name is parsed from the URL before the preferences, the database and the
        // profile are cleared, so it matches the image cached for this user.
        DownloadItem avatar = new DownloadItem();
        avatar.url = userProfile.avatarUrl;
        avatar.parseNameFromUrl();

        preferences.clearUserData();

        provider.deleteUserData(userProfile.userId);

        userProfile.reset();

        // Delete cached avatar image
        FileUtils.deleteIfInRoot(FileUtils.getImageDir() + avatar.getFullName());

        // Notify data change
        DatabaseManager.notifyChange2("dummy_delete_user_data");
        // Listeners of exercise records and purchased courses are told to reload, since those rows
        // belong to the deleted user.
        DatabaseManager.notifyChange2("exercise_record");
        DatabaseManager.notifyChange2("dummy_purchased_courses");
    }

    // /////////////////////////////////////////////////////////////////////////
    // Image loading
    // /////////////////////////////////////////////////////////////////////////

    public final boolean loadImageFromIntent(DownloadItem avatar, Intent data) {
        String[] resultArray = new String[2];
        if (ImageManager.handleImageResult(this, data,
                480, 480, resultArray)) {
            avatar.localPath = resultArray[0];
            avatar.splitName(resultArray[1]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Processes the picture returned by the album or camera off the main thread, then posts
     * message 14 to open the trim screen, or message 13 on failure. The progress dialog opened
     * here is closed by either case.
     */
    public final void handleImageResult(final Intent data) {
        dialogs.showProgress();

        BaseApplication.executor.execute(new Runnable() {

            @Override
            public void run() {
                String[] resultArray = new String[2];
                Message message = Message.obtain();
                // Read here, not passed in, so it reflects whichever image was tapped in onClick
                // before the picker opened.
                boolean isProfile = getImageTargetId(EditProfileActivity.this) == ViewIds.profile_image;
                int width = NetworkUtils.getScreenWidth(EditProfileActivity.this);
                // The target size follows the screen width: below 720 px gives 480, 1080 px or
                // more gives 1080, anything in between keeps 720; e.g. a 900 px screen gives 720.
                int resize = 720;
                if (width < resize) {
                    resize = 480;
                } else if (width >= 1080) {
                    resize = 1080;
                }

                if (ImageManager.handleImageResult(EditProfileActivity.this, data,
                        resize, resize, resultArray)) {
                    Logger.debug("EditProfileActivity", "Handle result ok: " + resultArray[1]);
                    message.what = 14;
                    // arg1 carries the target through case 14 into the trim screen's
                    // "str_is_profile" extra, 1 for the avatar and 0 for the background.
                    message.arg1 = isProfile ? 1 : 0;
                    message.obj = resultArray[0];
                } else {
                    message.what = 13;
                    message.obj = "Handle image error!";
                }

                getHandler(EditProfileActivity.this).sendMessage(message);
            }
        });
    }

    // /////////////////////////////////////////////////////////////////////////
    // Data binding
    // /////////////////////////////////////////////////////////////////////////

    public final void bindProfileData() {
        // Runs both from onCreate and, through message 9, after an asynchronous fetch, so it
        // returns if the activity is already closing.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(app.userProfile.avatarUrl)) {
            ImageManager.loadPlaceholder(this, profileImageView,
                    DrawableRes.mypage_profile_nophoto, false);
        } else {
            ImageManager.loadImage(this, profileImageView, app.userProfile.avatarUrl,
                    DrawableRes.mypage_profile_nophoto, app.userProfile.loginType);
        }

        nickNameView.setText(TextUtils.isEmpty(app.userProfile.userName) ? getString(StringResourceIds.not_specified)
                : app.userProfile.userName);
        // Zero is the unset value for birthday, aim, level and height, and -1 for gender; each of
        // these shows the not_specified text instead of a formatted value.
        birthdayView.setText(app.userProfile.birthday == 0 ? getString(StringResourceIds.not_specified)
                : app.userProfile.formatBirthday(getString(StringResourceIds.birthday_format)));
        aimView.setText(app.userProfile.aim == 0 ? getString(StringResourceIds.not_specified)
                : app.userProfile.formatAim(this));
        genderView.setText(app.userProfile.gender == -1 ? getString(StringResourceIds.not_specified)
                : app.userProfile.formatGender(this));
        levelView.setText(app.userProfile.level == 0 ? getString(StringResourceIds.not_specified)
                : app.userProfile.formatLevel(this));
        heightView.setText(app.userProfile.height == 0 ? getString(StringResourceIds.not_specified)
                : getString(StringResourceIds.height_cm, String.valueOf((app.userProfile.height))));
        // The two switches always show on or off, as a boolean has no unset state.
        mailMagaView.setText(getString(app.userProfile.mailMaga ? StringResourceIds.switch_on
                : StringResourceIds.switch_off));
        friendShareView.setText(getString(app.userProfile.friendShare ? StringResourceIds.switch_on
                : StringResourceIds.switch_off));
        introductionView.setText(TextUtils.isEmpty(app.userProfile.introduction) ? getString(StringResourceIds.not_specified)
                : app.userProfile.introduction);

        if (TextUtils.isEmpty(app.userProfile.backImage)) {
            ImageManager.loadPlaceholder(this, backImageView, DrawableRes.mypage_main_bg_def, true);
        } else {
            // Type 3 and a local path in the shared image directory let the loader reuse a cached
            // file named after the URL; case 8 of the handler builds the same item after an
            // upload.
            DownloadItem back = new DownloadItem();
            back.type = 3;
            back.url = app.userProfile.backImage;
            back.parseNameFromUrl();
            back.localPath = FileUtils.getImageDir() + back.getFullName();
            ImageManager.loadTaskWithFlags(EditProfileActivity.this, backImageView, back,
                    DrawableRes.mypage_main_bg_def, 1);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Callback methods
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers, camera or trim screens are ignored, so data is only used when the
        // result is OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Request 0 is the camera and 1 the album, matching takePhoto(…, 0) and pickImage(…,
            // 1); both go to the same processing.
            case 0:
            case 1:
                handleImageResult(data);
                break;
            // Request 2 is the trim screen started by handler case 14; its result carries the
            // trimmed file in "trim_path" and "trim_name".
            case 2:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    dialogs.showToastResource(StringResourceIds.network_error);
                    return;
                }

                dialogs.showProgress();

                BaseApplication.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        DownloadItem avatar = new DownloadItem();
                        avatar.type = 3;
                        avatar.localPath = data.getStringExtra("trim_path");
                        avatar.splitName(data.getStringExtra("trim_name"));
                        // Defaults to true, so a result without this extra is treated as an avatar
                        // upload.
                        boolean isProfile = data.getBooleanExtra("str_is_profile", true);

                        // Only the avatar is run through the image pipeline again. The trimmed
                        // file is passed back as a local URI and re-processed at 480x480, which
                        // replaces localPath and the name. The background image is uploaded from
                        // the trimmed path as it is.
                        if (isProfile) {
                            data.setData(Uri.parse(avatar.localPath));
                            data.putExtra("str_local_file", true);
                            if (!loadImageForActivity(EditProfileActivity.this, avatar, data)) {
                                Message message = Message.obtain();
                                message.what = 13;
                                message.obj = "Handle avatar image error!";
                                getHandler(EditProfileActivity.this).sendMessage(message);
                                return;
                            }
                        }

                        // The upload runs with the avatar item either freshly reprocessed (avatar)
                        // or as trimmed (background).
                        ApiResult result = null;
                        if (isProfile) {
                            result = app.serverApi.uploadAvatar(avatar, app.userProfile);
                        } else {
                            result = app.serverApi.uploadBackImage(avatar, app.userProfile);
                        }

                        Message message = Message.obtain();
                        if (result.code == 1) {
                            // Success case 7 reloads the avatar view and case 8 the background
                            // view from app.userProfile; both then notify "dummy_get_user_data".
                            message.what = isProfile ? 7 : 8;
                        } else {
                            message.what = 13;
                            message.obj = result.message;
                        }
                        getHandler(EditProfileActivity.this).sendMessage(message);
                    }
                });
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both images share one flow: remember which one was tapped, then offer album or camera in
        // a dialog with the album preselected (index 0).
        if (id == ViewIds.profile_image || id == ViewIds.back_image) {
            imageTargetId = view.getId();
            dialogs.showSingleChoiceDialog(getString(imageTargetId == ViewIds.profile_image ?
                            StringResourceIds.moment_set_profile_image : StringResourceIds.moment_set_back_image),
                    new AccountHelper.ChoiceCallback() {

                @Override
                public void onChoiceSelected(String result) {
                    if (result.equals(getString(StringResourceIds.avatar_upload_album))) {
                        // When permission is missing, request code 0 makes onPermissionGranted
                        // open the album once it is granted.
                        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            ImageManager.pickImage(EditProfileActivity.this, 1);
                        } else {
                            askPermissions(0, Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                    } else if (result.equals(getString(StringResourceIds.avatar_upload_camera))) {
                        // From Android N on, the camera path also asks for external storage write
                        // access; request code 1 makes onPermissionGranted start the camera.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (hasPermission(Manifest.permission.CAMERA) &&
                                    hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                ImageManager.takePhoto(EditProfileActivity.this, 0);
                            } else {
                                askPermissions(1, Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        } else {
                            if (hasPermission(Manifest.permission.CAMERA)) {
                                ImageManager.takePhoto(EditProfileActivity.this, 0);
                            } else {
                                askPermissions(1, Manifest.permission.CAMERA);
                            }
                        }
                    }
                }
                }, 0, getString(StringResourceIds.avatar_upload_album),
                    getString(StringResourceIds.avatar_upload_camera));
        } else if (id == ViewIds.edit_nick_name) {
            // The dialog is prefilled with the current nickname; the entered text is sent with
            // flag 1 and shown by case 3.
            dialogs.showInputDialog(getString(StringResourceIds.edit_profile_nick_name),
                    new AccountHelper.TextInputCallback() {

                        @Override
                        public void onTextEntered(String text) {
                            UserProfile profile = new UserProfile();
                            profile.userName = text;
                            submitProfileEdit(EditProfileActivity.this, 1, profile, 3);
                        }
                    }, app.userProfile.userName);
        } else if (id == ViewIds.edit_introduction) {
            dialogs.showTextInputDialog(getString(StringResourceIds.edit_profile_introduction),
                    new AccountHelper.TextInputCallback() {

                        @Override
                        public void onTextEntered(String text) {
                            UserProfile profile = new UserProfile();
                            profile.introduction = text;
                            // Flag 8192 updates the introduction and case 12 redraws it.
                            submitProfileEdit(EditProfileActivity.this, 8192, profile, 12);
                        }
                    }, app.userProfile.introduction, true);
        } else if (id == ViewIds.edit_gender) {
            // Maps the stored gender to the dialog's option order (male, female, other): 1 is
            // index 0, 2 is 1, 0 is 2; any other value, such as -1 for unset, preselects male.
            int genderChoice = 0;
            if (app.userProfile.gender == 1) {
                genderChoice = 0;
            } else if (app.userProfile.gender == 2) {
                genderChoice = 1;
            } else if (app.userProfile.gender == 0) {
                genderChoice = 2;
            }
            dialogs.showSingleChoiceDialog(getString(StringResourceIds.edit_profile_gender),
                    new AccountHelper.ChoiceCallback() {

                        @Override
                        public void onChoiceSelected(String result) {
                            UserProfile profile = new UserProfile();
                            profile.gender = UserProfile.parseGender(result, EditProfileActivity.this);
                            submitProfileEdit(EditProfileActivity.this, 2, profile, 2);
                        }
                    },
                    genderChoice,
                    getString(StringResourceIds.gender_male),
                    getString(StringResourceIds.gender_female),
                    getString(StringResourceIds.gender_other));
        } else if (id == ViewIds.edit_height) {
            // Only onWeightValueSet reacts; the height is sent with flag 16 and case 5 shows it in
            // centimetres.
            dialogs.showHeightInput(new AccountHelper.WeightCallback() {

                @Override
                public void onWeightSet(float result, int from) {
                }

                @Override
                public void onWeightValueSet(float result) {
                    UserProfile profile = new UserProfile();
                    profile.height = result;
                    submitProfileEdit(EditProfileActivity.this, 16, profile, 5);
                }
            });
        } else if (id == ViewIds.edit_aim) {
            // The dialog lists diet, muscle, shape, so aim flag 1 is checked at index 0, flag 4 at
            // index 1 and flag 2 at index 2; e.g. a profile with flags 1 and 2 preselects indices
            // 0 and 2.
            ArrayList<Integer> choices = new ArrayList<Integer>();
            if (app.userProfile.hasAim(1)) {
                choices.add(0);
            }
            if (app.userProfile.hasAim(4)) {
                choices.add(1);
            }
            if (app.userProfile.hasAim(2)) {
                choices.add(2);
            }
            dialogs.showMultiChoiceDialog(getString(StringResourceIds.edit_profile_aim),
                    new AccountHelper.MultiChoiceCallback() {

                        @Override
                        public void onItemsSelected(ArrayList results) {
                            UserProfile profile = new UserProfile();
                            // Labels are matched back to flags by their displayed text, so the new
                            // profile holds exactly the checked aims; with nothing checked, no
                            // flag is added and the aim is sent empty.
                            for (String result : (ArrayList<String>) results) {
                                if (result.equals(getString(StringResourceIds.aim_diet))) {
                                    profile.addAimFlag(1);
                                } else if (result.equals(getString(StringResourceIds.aim_muscle))) {
                                    profile.addAimFlag(4);
                                } else if (result.equals(getString(StringResourceIds.aim_shape))) {
                                    profile.addAimFlag(2);
                                }
                            }
                            submitProfileEdit(EditProfileActivity.this, 32, profile, 1);
                        }
                    }, choices, getString(StringResourceIds.aim_diet),
                    getString(StringResourceIds.aim_muscle),
                    getString(StringResourceIds.aim_shape));
        } else if (id == ViewIds.edit_level) {
            // Stored levels 1 to 3 map to indices 0 to 2; any other value, such as 0 for unset,
            // preselects the first level.
            int levelSelection = 0;
            if (app.userProfile.level == 1) {
                levelSelection = 0;
            } else if (app.userProfile.level == 2) {
                levelSelection = 1;
            } else if (app.userProfile.level == 3) {
                levelSelection = 2;
            }
            dialogs.showSingleChoiceDialog(getString(StringResourceIds.edit_profile_level),
                    new AccountHelper.ChoiceCallback() {

                        @Override
                        public void onChoiceSelected(String result) {
                            UserProfile profile = new UserProfile();
                            profile.level = UserProfile.parseLevel(result, EditProfileActivity.this);
                            submitProfileEdit(EditProfileActivity.this, 64, profile, 4);
                        }
                    }, levelSelection, getString(StringResourceIds.level_1),
                    getString(StringResourceIds.level_2),
                    getString(StringResourceIds.level_3));
        } else if (id == ViewIds.edit_birthday) {
            dialogs.showDatePickerAt(new AccountHelper.DateSetCallback() {

                @Override
                public void onDateSet2(int year, int month, int day) {
                    UserProfile profile = new UserProfile();
                    Calendar calendar = Calendar.getInstance();
                    // The picker month is 1-based while Calendar.MONTH is 0-based, so 5 (May) is
                    // stored as 4. Fields not set here, such as the time of day, keep the current
                    // values from Calendar.getInstance.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month - 1);
                    calendar.set(Calendar.DATE, day);
                    profile.birthday = calendar.getTimeInMillis();
                    submitProfileEdit(EditProfileActivity.this, 4, profile, 0);
                }
            }, app.userProfile.birthday);
        } else if (id == ViewIds.edit_mail_maga) {
            dialogs.showSingleChoiceDialog(getString(StringResourceIds.mail_maga_hint),
                    new AccountHelper.ChoiceCallback() {

                        @Override
                        public void onChoiceSelected(String result) {
                            UserProfile profile = new UserProfile();
                            profile.mailMaga = result.equals(getString(StringResourceIds.switch_on));
                            // When the choice equals the current value no request is made; message
                            // 10 alone closes the dialogs and redraws the same text.
                            if (profile.mailMaga == app.userProfile.mailMaga) {
                                getHandler(EditProfileActivity.this).sendEmptyMessage(10);
                            } else {
                                submitProfileEdit(EditProfileActivity.this, 1024, profile, 10);
                            }
                        }
                    }, app.userProfile.mailMaga ? 0 : 1,
                    getString(StringResourceIds.switch_on),
                    getString(StringResourceIds.switch_off));
        } else if (id == ViewIds.edit_friend_share) {
            // The initial selection is 0 for on and 1 for off, matching the order of the two
            // options passed below; an unchanged choice skips the server call via message 11.
            dialogs.showSingleChoiceDialog(
                    getString(StringResourceIds.edit_facebook_friend_share),
                    new AccountHelper.ChoiceCallback() {

                        @Override
                        public void onChoiceSelected(String result) {
                            UserProfile profile = new UserProfile();
                            profile.friendShare = result.equals(getString(StringResourceIds.switch_on));
                            if (profile.friendShare == app.userProfile.friendShare) {
                                getHandler(EditProfileActivity.this).sendEmptyMessage(11);
                            } else {
                                submitProfileEdit(EditProfileActivity.this, 4096, profile, 11);
                            }
                        }
                    }, app.userProfile.friendShare ? 0 : 1,
                    getString(StringResourceIds.switch_on),
                    getString(StringResourceIds.switch_off));
        } else if (id == ViewIds.edit_password) {
            startActivity(new Intent(this, EditPasswordActivity.class));
        } else if (id == ViewIds.edit_logout) {
            // Only confirming the dialog logs out; the progress dialog stays until the observer's
            // message 6 finishes the screen.
            dialogs.showOkMessage(getString(StringResourceIds.alert_logout),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getDialogs(EditProfileActivity.this).showProgress();
                            BaseApplication.executor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs on the executor, so the data deletion and change
                                    // notifications happen off the main thread.
                                    deleteUserData(app.userProfile, app.preferences, app.dataStore);
                                }
                            });
                        }
                    });
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Permission callback
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onPermissionGranted(int requestCode) {
        // Request codes match those passed to askPermissions in onClick: 0 reopens the album, 1
        // starts the camera.
        if (requestCode == 0) {
            ImageManager.pickImage(EditProfileActivity.this, 1);
        } else if (requestCode == 1) {
            ImageManager.takePhoto(EditProfileActivity.this, 0);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Handler
    // /////////////////////////////////////////////////////////////////////////

    public static class ProfileHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a closed activity in memory; dispatchMessage
         * drops the message if the activity has already been collected.
         */
        public WeakReference activityRef;

        public ProfileHandler(EditProfileActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            EditProfileActivity activity = (EditProfileActivity) activityRef.get();
            if (activity == null) {
                return;
            }

            // Message codes: 0 to 5 and 10 to 12 redraw one field after an edit, 6 closes the
            // screen, 7 and 8 show uploaded images, 9 rebinds everything, 13 shows an error text
            // and 14 opens the trim screen.
            switch(msg.what) {
                case 0:
                    getDialogs(activity).dismissAll();
                    getBirthdayView(activity).setText(activity.app.userProfile.formatBirthday(activity.getString(StringResourceIds.birthday_format)));
                    break;
                case 1:
                    getDialogs(activity).dismissAll();
                    getAimView(activity).setText(activity.app.userProfile.formatAim(activity));
                    break;
                case 2:
                    getDialogs(activity).dismissAll();
                    getGenderView(activity).setText(activity.app.userProfile.formatGender(activity));
                    break;
                case 3:
                    getDialogs(activity).dismissAll();
                    getNickNameView(activity).setText(activity.app.userProfile.userName);
                    break;
                case 4:
                    getDialogs(activity).dismissAll();
                    getLevelView(activity).setText(activity.app.userProfile.formatLevel(activity));
                    break;
                case 5:
                    getDialogs(activity).dismissAll();
                    getHeightView(activity).setText(activity.getString(StringResourceIds.height_cm,
                            String.valueOf((activity.app.userProfile.height))));
                    break;
                // Reached through the user data observer after deleteUserData, so the screen
                // closes once the user is logged out.
                case 6:
                    getDialogs(activity).dismissAll();
                    activity.finish();
                    break;
                case 7:
                    ImageManager.loadImage(activity, getProfileImageView(activity),
                            activity.app.userProfile.avatarUrl, DrawableRes.mypage_profile_nophoto, activity.app.userProfile.loginType);
                    getDialogs(activity).dismissAll();
                    // Lets other screens listening on this key reload the changed user data.
                    DatabaseManager.notifyChange2("dummy_get_user_data");
                    break;
                case 8:
                    DownloadItem back = new DownloadItem();
                    back.type = 3;
                    back.url = activity.app.userProfile.backImage;
                    back.parseNameFromUrl();
                    back.localPath = FileUtils.getImageDir() + back.getFullName();
                    ImageManager.loadTaskWithFlags(activity, getBackImageView(activity), back,
                            DrawableRes.mypage_main_bg_def, 1);
                    getDialogs(activity).dismissAll();
                    DatabaseManager.notifyChange2("dummy_get_user_data");
                    break;
                // Sent only by syncProfileToServer after a successful fetch.
                case 9:
                    rebindProfile(activity);
                    break;
                case 10:
                    getDialogs(activity).dismissAll();
                    getMailMagaView(activity).setText(activity.getString(activity.app.userProfile.mailMaga ?
                            StringResourceIds.switch_on : StringResourceIds.switch_off));
                    break;
                case 11:
                    getDialogs(activity).dismissAll();
                    getFriendShareView(activity).setText(activity.getString(activity.app.userProfile.friendShare ?
                            StringResourceIds.switch_on : StringResourceIds.switch_off));
                    break;
                case 12:
                    getDialogs(activity).dismissAll();
                    getIntroductionView(activity).setText(activity.app.userProfile.introduction);
                    break;
                // Skipped when the activity is finishing or, on API 17 and later, destroyed, as a
                // dialog cannot be shown for it then.
                case 13:
                    if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && activity.isDestroyed())) {
                        break;
                    }
                    getDialogs(activity).dismissAll();
                    getDialogs(activity).showMessage((String) msg.obj);
                    break;
                case 14:
                    getDialogs(activity).dismissAll();
                    // The trimmed result returns to onActivityResult with request code 2;
                    // "str_is_profile" is read back there to choose the upload.
                    Intent intent = new Intent(activity, ImageTrimActivity.class);
                    intent.putExtra("is_single", true);
                    intent.putExtra("file_path", (String) msg.obj);
                    intent.putExtra("str_is_profile", msg.arg1 == 1 ? true : false);
                    activity.startActivityForResult(intent, 2);
                    break;
                default:
                    break;
            }
        }
    }

    // Accessors

    public static ProfileHandler getHandler(EditProfileActivity activity) {
        return activity.handler;
    }

    public static ImageView getProfileImageView(EditProfileActivity activity) {
        return activity.profileImageView;
    }

    public static ImageView getBackImageView(EditProfileActivity activity) {
        return activity.backImageView;
    }

    public static TextView getNickNameView(EditProfileActivity activity) {
        return activity.nickNameView;
    }

    public static TextView getBirthdayView(EditProfileActivity activity) {
        return activity.birthdayView;
    }

    public static TextView getAimView(EditProfileActivity activity) {
        return activity.aimView;
    }

    public static TextView getGenderView(EditProfileActivity activity) {
        return activity.genderView;
    }

    public static TextView getLevelView(EditProfileActivity activity) {
        return activity.levelView;
    }

    public static TextView getHeightView(EditProfileActivity activity) {
        return activity.heightView;
    }

    public static TextView getMailMagaView(EditProfileActivity activity) {
        return activity.mailMagaView;
    }

    public static TextView getFriendShareView(EditProfileActivity activity) {
        return activity.friendShareView;
    }

    public static TextView getIntroductionView(EditProfileActivity activity) {
        return activity.introductionView;
    }

    public static AccountHelper getDialogs(EditProfileActivity activity) {
        return activity.dialogs;
    }

    public static int getImageTargetId(EditProfileActivity activity) {
        return activity.imageTargetId;
    }

    /**
     * Used by the dialog callbacks; see editProfile for the flag values and message codes.
     */
    public static void submitProfileEdit(EditProfileActivity activity,
            int flag, UserProfile userProfile, int messageId) {
        activity.editProfile(flag, userProfile, messageId);
    }

    /**
     * Called from the upload task on the executor thread; returns false when the image cannot be
     * processed.
     */
    public static boolean loadImageForActivity(EditProfileActivity activity,
            DownloadItem avatar, Intent data) {
        return activity.loadImageFromIntent(avatar, data);
    }

    /**
     * Used by handler case 9 to redraw every field after a profile fetch.
     */
    public static void rebindProfile(EditProfileActivity activity) {
        activity.bindProfileData();
    }
}
