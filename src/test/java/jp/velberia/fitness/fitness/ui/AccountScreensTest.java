/*
 * Drives the app's account screens in Robolectric against the server object inherited from
 * AppTestBase, through one shared BaseApplication, so every screen and assert reads the same
 * userProfile, preferences, dataStore and serverApi. Before each test, the MomentApi singleton is
 * rebuilt and the user is cleared, so a test starts signed out unless it calls logInAsCoach or
 * register. Screens are opened with open and filled with type, then their asynchronous work is
 * awaited with waitUntil. dialogMessage and Robolectric's queues of started activities, results
 * and toasts then show what each step produced.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.yanzhenjie.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import unnamed.LabelTables;
import unnamed.MomentApi;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * Account jobs against the replacement server (seed user coach@fitness.example / coach-password):
 * sign-up with a mailed code, log in, social log-in through the sign-in stand-ins, passwords,
 * profile, goals, serial (always refused) and the about page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AppTestBase {
    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** MomentApi keeps the URL it was made with; a fresh one points at this class's server. */
    @Before
    public void pointAtServer() throws Exception {
        // The static instance field is cleared by reflection so that the getInstance call below
        // builds a new instance.
        Field instance = MomentApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app().serverApi = MomentApi.getInstance(app());
        // A userId of -1 is what these tests read as signed out, as the asserts after each refused
        // log-in show.
        app().userProfile.userId = -1;
        app().userProfile.email = "";
    }

    /**
     * Each round submits an empty task to BaseApplication.executor and waits up to 5 s for it,
     * runs the main looper's pending messages, then sleeps 20 ms. It stops once done is true, or
     * after 100 rounds. It never fails by itself, so the asserts that follow report a condition
     * that never came true. A worker that blocks past 5 s makes get throw, which is why callers
     * declare Exception.
     */
    private static void waitUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle runs messages posted in the round that made done true, before the caller
        // asserts on the screen.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass changes the caller's own intent to target type; setup takes the activity
        // through create, start and resume to a visible state.
        return Robolectric.buildActivity(type, intent.setClass(app(), type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the standard android.R.id.message view is read, so a dialog with a custom layout
        // also counts as having no message.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        // A progress dialog (no message) counts as none.
        return message == null || message.getText().length() == 0 ? null : message.getText().toString();
    }

    private static void logInAsCoach() {
        // Signs in straight through serverApi, skipping the screens; the call fills
        // app().userProfile, and 1 is the code these tests expect on success.
        assertEquals(1, app().serverApi.login("coach@fitness.example", "coach-password", app().userProfile).code);
    }

    /** Sign-up opened from the main screen returns to that one main screen, where declining the moments consent shows tab 0. */
    @Test
    public void signUpWithTheMailedCodeThenNickname() throws Exception {
        // As in a new process: the static controller is the first main screen's.
        StartActivity.controller = null;
        // The controller is kept for the whole test so that later intents can be handed to this
        // same main screen with newIntent.
        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class, new Intent(app(), StartActivity.class)).setup();
        RegisterActivity activity = open(RegisterActivity.class, new Intent()
                .putExtra("str_type", 0).putExtra("str_back_to_home", true));
        Button confirm = activity.findViewById(ViewIds.input_confirm_1);
        type(activity, ViewIds.email_input, "new@fitness.example");
        type(activity, ViewIds.password_input, "12345");
        // The button is disabled at five characters and enabled at six, which places the
        // password-length threshold between the two.
        assertFalse(confirm.isEnabled());
        type(activity, ViewIds.password_input, "123456");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The code dialog appears only after asynchronous work. The wait is for an androidx
        // AlertDialog in particular, so a different dialog shown in the meantime does not end it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) codeDialog.findViewById(ViewIds.text_input)).setText(server.verificationCode("new@fitness.example"));
        // The code is taken from the server object, as a user would read it from the mail.
        // Confirming it moves the screen to page 1 and fills userId and email.
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.currentPage == 1);
        // waitUntil does not fail by itself, so the page is asserted again here.
        assertEquals(1, activity.currentPage);
        assertNotEquals(-1L, app().userProfile.userId);
        assertEquals("new@fitness.example", app().userProfile.email);

        type(activity, ViewIds.input_nick_name, "Newbie");
        // Confirming the nickname page sends the name and moves on to page 2, the profile page.
        activity.findViewById(ViewIds.input_confirm_2).performClick();
        waitUntil(() -> activity.currentPage == 2);
        assertEquals("Newbie", app().userProfile.userName);

        activity.findViewById(ViewIds.skip_edit_profile).performClick();
        // Because main was built directly, the StartActivity start is only recorded; the test
        // delivers it to main below.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // The main screen already there takes it, as it takes the feel screen's str_tag start.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app().getPackageManager().resolveActivity(home, 0).activityInfo.launchMode);
        // Handing the intent to the existing controller matches the singleTask mode checked above:
        // onNewIntent runs, not a second onCreate.
        main.newIntent(home);
        ShadowLooper.idleMainLooper();
        assertDrawerShowsTheUser(main.get(), "Newbie");
        main.newIntent(new Intent(app(), StartActivity.class).putExtra("str_tag", 2));
        // The pager is already on page 2 before the looper runs, so str_tag switches the page
        // during newIntent itself.
        assertEquals(2, main.get().pager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        AlertDialog consent = null;
        // The consent dialog is found among the shown dialogs by its checkbox, and the last one
        // still showing wins. If none is found, consent stays null and the click below fails the
        // test.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(ViewIds.checkbox) != null) {
                consent = (AlertDialog) shown;
            }
        }
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, main.get().pager.getCurrentItem());
        // Destroying the main screen ends its lifecycle, which started at the top of the test.
        main.destroy();
    }

    /** The seven-page body profile of a signed-in user sends the weight and writes its first record. */
    @Test
    public void aSignedInBodyProfileWritesOneWeightRecord() throws Exception {
        logInAsCoach();
        // Counting rows before and after keeps the assert independent of weight rows left by
        // earlier tests.
        int before = app().dataStore.countWeightRecords();
        // str_type 1 opens the body-profile pages, not the mail sign-up that str_type 0 opens.
        RegisterActivity activity = open(RegisterActivity.class, new Intent().putExtra("str_type", 1));
        activity.findViewById(ViewIds.male).performClick();
        // Birthday and height are confirmed with their preset values; only the weight is typed.
        activity.findViewById(ViewIds.birthday_input_confirm).performClick();
        activity.findViewById(ViewIds.height_input_confirm).performClick();
        type(activity, ViewIds.weight_input, "64.2");
        // The last three confirms pass the weight, aim and level pages, which finishes the profile
        // and sends it.
        for (int id : new int[] {ViewIds.weight_input_confirm, ViewIds.aim_input_confirm, ViewIds.level_input_confirm}) {
            activity.findViewById(id).performClick();
        }
        waitUntil(() -> app().dataStore.countWeightRecords() > before);
        assertEquals(before + 1, app().dataStore.countWeightRecords());
        // The typed text 64.2 must come back from preferences as exactly 64.2f, with no tolerance.
        assertEquals(64.2f, app().preferences.getWeight(), 0f);
    }

    @Test
    public void aUsedAddressIsRefusedWithTheServersMessage() throws Exception {
        RegisterActivity activity = open(RegisterActivity.class, new Intent().putExtra("str_type", 0));
        type(activity, ViewIds.email_input, "coach@fitness.example");
        type(activity, ViewIds.password_input, "123456");
        activity.findViewById(ViewIds.input_confirm_1).performClick();
        // The refusal comes back from the server as a dialog message, and the screen stays on page
        // 0.
        waitUntil(() -> dialogMessage() != null);
        assertEquals("This address is already registered.", dialogMessage());
        assertEquals(0, activity.currentPage);
    }

    /** The main screen's drawer header and entries follow the signed-in user without a restart. */
    private static void assertDrawerShowsTheUser(StartActivity main, String nickname) {
        assertEquals(nickname, main.userNameView.getText().toString());
        // The id line is "ID: " followed by the numeric userId.
        assertEquals("ID: " + app().userProfile.userId, main.userIdView.getText().toString());
        // Once signed in, the edit-profile entry is shown and the log-in/register entry is hidden.
        assertTrue(main.editProfileItem.isVisible());
        assertFalse(main.loginRegisterItem.isVisible());
    }

    /** Log-in from the main screen's drawer returns to that one main screen, whose drawer shows the user. */
    @Test
    public void logInWithMailAndPassword() throws Exception {
        // register creates a new account; the address and password typed below have to match the
        // ones it used.
        String nickname = register("login", new UserProfile()).userName;
        StartActivity.controller = null;
        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class, new Intent(app(), StartActivity.class)).setup();
        // The drawer handler is called directly, without opening the drawer.
        main.get().onNavigationItemSelected(main.get().loginRegisterItem);
        UserEntryActivity entry = Robolectric.buildActivity(UserEntryActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        entry.findViewById(ViewIds.user_login).performClick();
        // The entry screen starts log-in for a result, so its intent comes from the for-result
        // queue, not from the plain started queue.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(entry).getNextStartedActivityForResult().intent).setup().get();
        type(activity, ViewIds.email_input, "login" + accounts + "@fitness.example");
        type(activity, ViewIds.password_input, "secret");
        activity.findViewById(ViewIds.input_confirm).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A successful log-in also clears the first-start flag.
        assertFalse(app().preferences.isFirstStart());
        // After finishing, log-in starts the main screen; that intent goes to the existing
        // controller, as in the sign-up test.
        main.newIntent(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertDrawerShowsTheUser(main.get(), nickname);
        main.destroy();
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = open(LoginActivity.class, new Intent());
        type(activity, ViewIds.email_input, "coach@fitness.example");
        type(activity, ViewIds.password_input, "wrong-password");
        activity.findViewById(ViewIds.input_confirm).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("The address or the password is wrong.", dialogMessage());
        assertFalse(activity.isFinishing());
        // A refused log-in leaves the user signed out.
        assertEquals(-1L, app().userProfile.userId);
    }

    @Test
    public void socialLogInIsCancelledUnlessTheTestSetsAUser() throws Exception {
        UserEntryActivity activity = open(UserEntryActivity.class, new Intent().putExtra("str_type", 2));
        activity.findViewById(ViewIds.login_facebook).performClick();
        activity.findViewById(ViewIds.login_twitter).performClick();
        waitUntil(() -> dialogMessage() != null);
        assertEquals("Authorization failed, request was canceled.", dialogMessage());
        assertFalse(activity.isFinishing());
        assertEquals(-1L, app().userProfile.userId);

        LoginManager.setTestLogin("fb-100", "fb-token");
        try {
            activity.findViewById(ViewIds.login_facebook).performClick();
            waitUntil(activity::isFinishing);
        } finally {
            LoginManager.setTestLogin(null, null);
        }
        assertNotEquals(-1L, app().userProfile.userId);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // After the social log-in, the flow continues in RegisterActivity at str_page 1.
        assertEquals(1, next.getIntExtra("str_page", 0));
    }

    @Test
    public void instagramSignInCompletesOnlyForARegisteredCode() throws Exception {
        // Only ig-code is known to the server. The loop tries an unknown code first, so the same
        // entry screen must take a cancelled result and then a successful one.
        server.addSignInCode("ig-code", "ig-100", "ig-token");
        UserEntryActivity entry = open(UserEntryActivity.class, new Intent().putExtra("str_type", 2));
        for (String code : new String[]{"not-a-code", "ig-code"}) {
            entry.findViewById(ViewIds.login_instagram).performClick();
            Intent page = shadowOf(entry).getNextStartedActivityForResult().intent;
            WebPageActivity web = Robolectric.buildActivity(WebPageActivity.class, page).setup().get();
            WebView view = web.findViewById(ViewIds.web_view);
            // The redirect carrying code is fed straight to the web view's client, as loading the
            // page would do. The page finishes with RESULT_OK only for the registered code.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://www.web.example/?code=" + code);
            waitUntil(web::isFinishing);
            assertEquals(code.equals("ig-code") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
            // Delivers the web page's result to the entry screen, which finishes only after the
            // second, successful round.
            shadowOf(entry).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        }
        waitUntil(entry::isFinishing);
        assertNotEquals(-1L, app().userProfile.userId);
    }

    @Test
    public void aGuestSubscribesFromTheEntryScreensPremiumStart() throws Exception {
        UserEntryActivity entry = open(UserEntryActivity.class, new Intent().putExtra("str_type", 0));
        // For str_type 0 the button layout is hidden, leaving the premium start.
        assertEquals(View.GONE, entry.findViewById(ViewIds.button_layout).getVisibility());
        entry.findViewById(ViewIds.premium_button).performClick();
        Intent premium = shadowOf(entry).getNextStartedActivityForResult().intent;
        // Billing has to be ready before the premium screen is built, and yearlyDetails has to be
        // loaded before buying.
        waitUntil(() -> UserProfile.isBillingEnabled(app()));
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, premium).setup().get();
        waitUntil(() -> app().yearlyDetails != null);
        buyOnPremiumScreen(activity, "yearly", "entry-premium");
        shadowOf(entry).receiveResult(premium, Activity.RESULT_OK, null);
        // An OK result from the premium screen makes the entry screen start the main screen.
        assertEquals(StartActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resetAndChangeThePassword() throws Exception {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        type(forget, ViewIds.email_input, "coach@fitness.example");
        forget.findViewById(ViewIds.input_confirm).performClick();
        // The reset request finishes the screen only when it succeeds.
        waitUntil(forget::isFinishing);
        assertTrue(forget.isFinishing());

        logInAsCoach();
        EditPasswordActivity change = open(EditPasswordActivity.class, new Intent());
        type(change, ViewIds.old_input, "not-the-password");
        type(change, ViewIds.new_input, "new-password");
        type(change, ViewIds.confirm_input, "new-password");
        change.findViewById(ViewIds.save).performClick();
        waitUntil(() -> dialogMessage() != null);
        // A wrong current password is refused with the server's message and the screen stays open.
        assertEquals("The current password is wrong.", dialogMessage());
        type(change, ViewIds.old_input, "coach-password");
        change.findViewById(ViewIds.save).performClick();
        waitUntil(change::isFinishing);
        assertTrue(change.isFinishing());
        // A direct log-in proves that the new password works. It is then changed back, so the
        // account has coach-password again.
        assertEquals(1, app().serverApi.login("coach@fitness.example", "new-password", app().userProfile).code);
        assertEquals(1, app().serverApi.changePassword("new-password", "coach-password", "coach-password", app().userProfile).code);
    }

    @Test
    public void editTheNickname() throws Exception {
        logInAsCoach();
        // from the user's own page, whose profile button opens the edit screen
        UserDetailActivity page = open(UserDetailActivity.class, new Intent().putExtra("str_id", app().userProfile.userId));
        // The profile button is tapped only after the profile and the moments have both loaded.
        waitUntil(() -> !page.profileLoading && page.moments != null);
        page.findViewById(ViewIds.profile).performClick();
        EditProfileActivity activity = open(EditProfileActivity.class, shadowOf(page).getNextStartedActivity());
        // The edit screen fills the nickname asynchronously; the seed user's is Coach.
        waitUntil(() -> "Coach".contentEquals(activity.nickNameView.getText()));
        activity.findViewById(ViewIds.edit_nick_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(ViewIds.text_input)).setText("Trainer");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Trainer".contentEquals(activity.nickNameView.getText()));
        assertEquals("Trainer", activity.nickNameView.getText().toString());
        // The edited name reaches both the screen and the shared userProfile.
        assertEquals("Trainer", app().userProfile.userName);
    }

    @Test
    public void logOutWipesTheLocalUser() throws Exception {
        logInAsCoach();
        EditProfileActivity activity = open(EditProfileActivity.class, new Intent());
        activity.findViewById(ViewIds.edit_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // After log-out the user is signed out again, with userId -1.
        assertEquals(-1L, app().userProfile.userId);
    }

    @Test
    public void theNoticeListMarksTheLatestIdSeen() throws Exception {
        PopupListActivity activity = open(PopupListActivity.class, new Intent());
        // The server holds two notices. Opening the list stores 2 as the first value of
        // getNoticeData.
        waitUntil(() -> activity.adapter.getItemCount() == 2);
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(2L, app().preferences.getNoticeData().first);
    }

    @Test
    public void dailyGoalsGoToPrefsLoggedOutAndToTheServerLoggedIn() throws Exception {
        // str_type 1 is the step goal. Signed out, saveAim writes the chosen highSteps entry to
        // preferences and finishes at once, with no wait needed.
        AimActivity steps = open(AimActivity.class, new Intent().putExtra("str_type", 1));
        int index = LabelTables.highSteps.length - 1;
        ((WheelView) steps.findViewById(ViewIds.wheel_view)).setCurrentItem(index);
        steps.saveAim();
        assertTrue(steps.isFinishing());
        assertEquals(LabelTables.highSteps[index], app().preferences.getAimStep());

        logInAsCoach();
        // Signed in, this str_type 0 goal is saved through the server, so the screen finishes only
        // after waitUntil. The value lands in userProfile.aimCalorie as LabelTables.lowSteps[0],
        // the entry at wheel index 0.
        AimActivity calories = open(AimActivity.class, new Intent().putExtra("str_type", 0));
        ((WheelView) calories.findViewById(ViewIds.wheel_view)).setCurrentItem(0);
        calories.saveAim();
        waitUntil(calories::isFinishing);
        assertTrue(calories.isFinishing());
        assertEquals(LabelTables.lowSteps[0], app().userProfile.aimCalorie);
    }

    @Test
    public void aSerialIsAlwaysRefused() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Counting activation requests before and after shows that one tap sends exactly one
        // request.
        int requests = server.activationRequestCount();
        SerialNumberActivity activity = open(SerialNumberActivity.class, new Intent().putExtra("str_serial_code", "ABCD-1234"));
        activity.findViewById(ViewIds.serial_button).performClick();
        waitUntil(() -> server.activationRequestCount() > requests && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(requests + 1, server.activationRequestCount());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // Any toast other than the success text counts as a refusal. Premium stays off and no
        // serial timestamp is stored.
        assertNotEquals(app().getString(StringResourceIds.serial_auth_done), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(app().hasPremium());
        assertEquals(0L, app().preferences.getSerialTimestamp());
    }

    @Test
    public void anAddedCouponIsRedeemedFromMyPageAndAWrongCodeRefused() throws Exception {
        logInAsCoach();
        // str_tag 4 opens the main screen on My page, whose coupon entry exists only once that
        // page has loaded.
        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class, new Intent().putExtra("str_tag", 4)).setup();
        StartActivity start = main.get();
        waitUntil(() -> start.findViewById(R.id.coupon_text) != null);
        start.findViewById(R.id.coupon_text).performClick();
        Intent request = shadowOf(start).getNextStartedActivityForResult().intent;
        SerialNumberActivity coupon = Robolectric.buildActivity(SerialNumberActivity.class, request).setup().get();
        // The coupon entry opens SerialNumberActivity with the coupons title instead of the serial
        // one.
        assertEquals(app().getString(StringResourceIds.coupons_title), ((TextView) coupon.findViewById(ViewIds.title_text)).getText().toString());
        type(coupon, ViewIds.serial_input, "NOPE");
        coupon.findViewById(ViewIds.serial_button).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This code is not valid.", ShadowToast.getTextOfLatestToast());
        assertFalse(coupon.isFinishing());

        // The coupon is added only after the wrong-code try; its 50 is the coin amount checked
        // below.
        server.addCoupon("WELCOME50", 50, 20);
        int coins = app().userProfile.coin;
        type(coupon, ViewIds.serial_input, "WELCOME50");
        coupon.findViewById(ViewIds.serial_button).performClick();
        waitUntil(coupon::isFinishing);
        assertEquals(coins + 50, app().userProfile.coin);
        // My page shows that coins were added.
        shadowOf(start).receiveResult(request, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog is recognised by the coupons_sunshine_hint text in its title view.
        assertEquals(app().getString(StringResourceIds.coupons_sunshine_hint),
                ((TextView) shown.findViewById(R.id.title_text)).getText().toString());
        main.destroy();
    }

    @Test
    public void theAddressPickerReturnsTheChosenLine() {
        CreateMomentActivity create = open(CreateMomentActivity.class, new Intent());
        java.util.ArrayList<android.location.Address> addresses = new java.util.ArrayList<>();
        for (String line : new String[]{"1 Park Road", "2 River Lane"}) {
            android.location.Address address = new android.location.Address(java.util.Locale.US);
            address.setAddressLine(0, line);
            addresses.add(address);
        }
        // The message with what 2 and the address list goes to the screen's handler, which then
        // starts the address picker for a result.
        android.os.Message found = android.os.Message.obtain(create.handler, 2, addresses);
        found.sendToTarget();
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(create).getNextStartedActivityForResult().intent;
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, picker).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(ViewIds.address_list);
        // RecyclerView creates its rows only once measured and laid out; 480×800 leaves room for
        // both, so child 1 is the second address.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).findViewById(ViewIds.address_layout).performClick();
        // Choosing a row finishes the picker at once, without waiting for the looper.
        assertTrue(activity.isFinishing());
        shadowOf(create).receiveResult(picker, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The chosen line reaches both the draft's posStr and the location text.
        assertEquals("2 River Lane", create.draft.posStr);
        assertEquals("2 River Lane", create.locationText.getText().toString());
    }

    @Test
    public void aboutOpensTheTermsPage() {
        AboutActivity about = open(AboutActivity.class, new Intent());
        about.findViewById(ViewIds.rule).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        // page_id 0 is the page that the web screen loads as the EULA URL checked below.
        assertEquals(0, terms.getIntExtra("page_id", -1));
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, terms).setup().get();
        assertEquals("https://www.web.example/service/eula",
                shadowOf((android.webkit.WebView) page.findViewById(ViewIds.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theGuideSkipsToTheMainScreen() {
        GuideActivity guide = open(GuideActivity.class, new Intent());
        guide.findViewById(ViewIds.skip).performClick();
        // Skipping the guide clears the first-start flag and starts the main screen.
        assertFalse(app().preferences.isFirstStart());
        assertEquals(StartActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
