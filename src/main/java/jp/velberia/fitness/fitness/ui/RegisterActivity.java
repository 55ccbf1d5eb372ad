/*
 * Runs a paged sign-up or profile-input flow. The activity reads a mode (type 0 or 1) and a start
 * page from the intent, builds a RegisterPagerAdapter that supplies the pages, and moves a
 * non-swipeable pager forward and back while keeping the progress bar and title in step. The
 * adapter reports back through the RegisterCallback and permission methods, most of which send
 * analytics events. type and currentPage are the shared state: they are saved in
 * onSaveInstanceState and read back in initViews, which needs setContentView to have run first so
 * the views exist.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.HashMap;

import jp.velberia.fitness.fitness.lib.fview.ProgressView;
import jp.velberia.fitness.fitness.lib.fview.UserRegisterPager;

import unnamed.NetworkUtils;
import unnamed.LayoutRes;
import unnamed.DatabaseManager;
import unnamed.RegisterPagerAdapter;
import unnamed.MomentApi;
import unnamed.StringResourceIds;
import unnamed.UserPreferences;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class RegisterActivity extends BaseActivity
        implements BaseActivity.PermissionCallback, RegisterPagerAdapter.RegisterCallback {

    /**
     * Bundle keys under which type and currentPage survive recreation; initViews reads them back
     * only when a saved state exists.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_CURRENT_PAGE = "current_page";

    public AppBarLayout appBarLayout;
    public TextView titleText;
    public ProgressView progressView;
    public UserRegisterPager viewPager;
    public RegisterPagerAdapter pagerAdapter;
    public LinearLayout registerLayout;

    /**
     * Back handling, next-page skipping and the title text all branch on this; values other than 0
     * or 1 leave the title unchanged.
     */
    public int type = 0; // 0.register 1.profile-input
    /**
     * Index of the shown page; goToNextPage and goToPreviousPage keep it and the pager in step,
     * and the progress bar shows it plus one.
     */
    public int currentPage = 0;

    /**
     * Static bridge used by the toolbar's navigation listener, so the up arrow follows the same
     * rules as the back key.
     */
    public static void navigateBack(RegisterActivity activity) {
        activity.handleBackPress();
    }

    @Override
    public void onMailChoice(boolean isNextStep) {
        String label = isNextStep ? "gotoguide" : "nogotoguide";
        app.sessionTracker.trackEvent("signup", label);
    }

    @Override
    public void onEmailConfirmed() {
        app.sessionTracker.trackEvent("signup", "startverify");
    }

    @Override
    public void onNicknameConfirmed() {
        app.sessionTracker.trackEvent("signup", "nicknameinput");
    }

    @Override
    public void onPermissionGranted(int action) {
        pagerAdapter.launchImagePicker(action);
    }

    @Override
    public void onNicknameVerified() {
        app.sessionTracker.trackEvent("signup", "confirmverify");
    }

    @Override
    public void onAvatarProcessed(boolean success) {
        String label = success ? "avatarselected" : "failedavatarselected";
        app.sessionTracker.trackEvent("signup", label);
    }

    /**
     * After a successful sign-up, besides the session event, sends an AppsFlyer "register" event
     * with the email platform and the user id and email taken from the shared profile.
     */
    @Override
    public void onRegisterSuccess() {
        app.sessionTracker.trackEvent("signup", "verifysuccess");
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("platform", "email");
        payload.put("uid", app.userProfile.userId);
        payload.put("email", app.userProfile.email);
        app.appsFlyer.logEvent(this, "register", payload);
    }

    @Override
    public void onProfileUpdated() {
        app.sessionTracker.trackEvent("signup", "avataruploadfail");
    }

    @Override
    public void onAvatarRequested() {
        app.sessionTracker.trackEvent("signup", "selectpicture");
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(LayoutRes.activity_register);
        setPermissionCallback(this);
        // Intent extras give the starting mode and page, both defaulting to 0 (registration from
        // the first page); a saved Bundle overrides them inside initViews.
        type = getIntent().getIntExtra("str_type", 0);
        currentPage = getIntent().getIntExtra("str_page", 0);
        initViews(b);
    }

    /**
     * Back rules, checked in order: on page 0 the activity closes, and in profile mode it also
     * reports RESULT_CANCELED to the caller. On the page whose index equals the adapter's step
     * count, the adapter finishes the flow, after the profile is first marked as input in profile
     * mode. On page 1 of registration the adapter shows a cancel dialog. Otherwise the flow steps
     * back one page.
     */
    public final void handleBackPress() {
        if (currentPage == 0) {
            if (type == 1) {
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (currentPage == pagerAdapter.getStepCount()) {
            if (type == 1) {
                app.preferences.setInputProfile(true);
            }
            pagerAdapter.finishRegistration();
        } else if (type == 0 && currentPage == 1) {
            pagerAdapter.showCancelDialog();
        } else {
            goToPreviousPage();
        }
    }

    public final void initViews(Bundle b) {
        appBarLayout = findViewById(ViewIds.bar_layout);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(v -> navigateBack(RegisterActivity.this));
        titleText = findViewById(ViewIds.title_text);
        progressView = findViewById(ViewIds.progress_view);
        registerLayout = findViewById(ViewIds.register_layout);
        viewPager = findViewById(ViewIds.view_pager);
        // Swiping is off so pages change only through goToNextPage and goToPreviousPage, which
        // keep currentPage accurate.
        viewPager.setIsScroll(false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // The soft keyboard is hidden whenever the pager moves, so a field on the old page
                // does not keep it open.
                NetworkUtils.hideKeyboard(RegisterActivity.this, getCurrentFocus());
            }

            @Override
            public void onPageSelected(int i) {
                NetworkUtils.hideKeyboard(RegisterActivity.this, getCurrentFocus());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // On recreation the saved type and page replace the intent values before the adapter is
        // built, so the adapter gets the restored mode and can reload its page state. The
        // signup-start event is logged only on a fresh registration, not after a restore.
        if (b != null) {
            type = b.getInt(KEY_TYPE);
            currentPage = b.getInt(KEY_CURRENT_PAGE);
            pagerAdapter = new RegisterPagerAdapter(this, this, type,
                    getIntent().getBooleanExtra("str_back_to_home", true));
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.restoreState(b, type, currentPage);
        } else {
            pagerAdapter = new RegisterPagerAdapter(this, this, type,
                    getIntent().getBooleanExtra("str_back_to_home", true));
            viewPager.setAdapter(pagerAdapter);
            if (type == 0) {
                logSignupStart();
            }
        }
        // The maximum is count minus one and the progress is page plus one; with 4 pages the
        // maximum is 3 and page 0 shows 1 of 3.
        progressView.setMax(pagerAdapter.getCount() - 1);
        progressView.setProgress(currentPage + 1);
        // Page 0 is the pager's default, so the jump is needed only for a restored or requested
        // later page.
        if (currentPage != 0) {
            viewPager.setCurrentItem(currentPage);
        }
        updateTitle(currentPage);
    }

    public void goToNextPage() {
        if (currentPage >= pagerAdapter.getCount()) return;
        NetworkUtils.hideKeyboard(this, getCurrentFocus());

        // Only page 1 of registration is special. If a profile has already been input, the flow
        // ends there instead of advancing: it simply closes when launched with the str_friend
        // extra, and otherwise completes registration through the adapter.
        if (type != 0 || currentPage != 1) {
            currentPage++;
        } else {
            if (app.preferences.isInputProfile()) {
                if (getIntent().getBooleanExtra("str_friend", false)) {
                    finish();
                } else {
                    pagerAdapter.finishRegistration();
                }
                return;
            } else {
                currentPage++;
            }
        }
        viewPager.setCurrentItem(currentPage);
        // On the last page the progress bar is hidden rather than advanced.
        if (currentPage == pagerAdapter.getCount() - 1) {
            progressView.setVisibility(View.GONE);
        } else {
            progressView.setProgress(currentPage + 1);
        }
        updateTitle(currentPage);
    }

    public void goToPreviousPage() {
        // On the first page this does nothing; leaving the flow is handled by handleBackPress.
        if (currentPage <= 0) return;
        NetworkUtils.hideKeyboard(this, getCurrentFocus());

        currentPage--;
        viewPager.setCurrentItem(currentPage);
        progressView.setProgress(currentPage + 1);
        updateTitle(currentPage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the adapter receives the results of activities it launched, such as the
        // image picker.
        pagerAdapter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TYPE, type);
        outState.putInt(KEY_CURRENT_PAGE, currentPage);
        // The adapter stores its own page data beside the two ints; restoreState in initViews
        // reads it back with the same type and page.
        pagerAdapter.saveState(outState, type, currentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((RegisterPagerAdapter.InputWatcher) null).resetValidity();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // On each start the adapter's inputs lose focus and the root layout becomes focusable, so
        // focus can rest on the container instead of a text field.
        pagerAdapter.clearInputFocus();
        registerLayout.setFocusable(true);
        registerLayout.setFocusableInTouchMode(true);
    }

    @Override
    public void showMessage(String s) {
        // Compares the message with the camera option string to tell which avatar source was
        // picked; any other string is counted as a photo pick.
        String label = s.equals(getString(StringResourceIds.avatar_upload_camera)) ? "cameraselected" : "photoselected";
        app.sessionTracker.trackEvent("signup", label);
    }

    /**
     * These accessors expose the application's shared API, data store, preferences and profile
     * through the activity.
     */
    public MomentApi getAppConfig() {
        return app.serverApi;
    }

    public DatabaseManager getDbHelper() {
        return app.dataStore;
    }

    public UserPreferences getUserData() {
        return app.preferences;
    }

    public UserProfile getProfile() {
        return app.userProfile;
    }

    /**
     * In registration, pages 0 and 1 show the register title and page 2 hides the app bar. In
     * profile mode, pages 0 to 5 show a step count, such as "3/6" for index 2, and page 6 hides
     * the bar. Any other index keeps the previous title and visibility.
     */
    public final void updateTitle(int i) {
        if (type == 0) {
            switch (i) {
                case 0:
                    titleText.setText(getString(StringResourceIds.user_register));
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleText.setText(getString(StringResourceIds.user_register));
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleText.setText("");
                    appBarLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } else if (type == 1) {
            switch (i) {
                case 0:
                    titleText.setText("1/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleText.setText("2/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    titleText.setText("3/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    titleText.setText("4/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    titleText.setText("5/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    titleText.setText("6/6");
                    appBarLayout.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    titleText.setText("");
                    appBarLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    public void logSignupStart() {
        app.sessionTracker.trackEvent("signup", "signupstart");
    }

    /**
     * Copies the six body and goal fields into both the stored preferences and the in-memory
     * profile so the two match; other profile fields are left as they are.
     */
    public void saveProfile(UserProfile users) {
        app.preferences.setGender(users.gender);
        app.preferences.setBirthday(users.birthday);
        app.preferences.setHeight(users.height);
        app.preferences.setWeight(users.weight);
        app.preferences.setAim(users.aim);
        app.preferences.setLevel(users.level);
        app.userProfile.gender = users.gender;
        app.userProfile.birthday = users.birthday;
        app.userProfile.height = users.height;
        app.userProfile.weight = users.weight;
        app.userProfile.aim = users.aim;
        app.userProfile.level = users.level;
    }
}
