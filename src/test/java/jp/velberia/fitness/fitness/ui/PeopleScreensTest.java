/*
 * Drives the people screens under Robolectric. Helpers register accounts, switch the session and
 * post moments through app().serverApi. The tests then open UserDetailActivity, UserListActivity,
 * StartActivity, FriendActivity and InviteActivity with hand-built intents and check their fields
 * and the intents they start. Each registration switches the session to the new account, so the
 * order of setup calls decides who posts, follows or uploads. Server calls and screen updates
 * finish asynchronously, so every step that depends on them goes through waitUntil before
 * asserting.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.util.Pair;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import unnamed.CourseLog;
import unnamed.Moment;
import unnamed.UserProfile;
import unnamed.ViewIds;

/** People: profiles, follow lists, user search, Facebook friends' logs and invites. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest extends AppTestBase {

    /**
     * Polls the condition up to 100 times, idling the main looper and sleeping 20 ms each round,
     * so it gives up after about two seconds without failing. The assertion after each call is
     * what reports a timeout. The final idle runs callbacks posted after the last check.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /** Another user (the session is theirs until logIn). */
    private static long otherUser(String name) {
        return register(name, new UserProfile()).userId;
    }

    /** Signs the app's own profile in as a new account and returns its id. */
    private static long logIn() {
        // The app's own profile object goes to register with its id reset to -1, and the id
        // returned afterwards is the new account's.
        app().userProfile.userId = -1;
        return register("me", app().userProfile).userId;
    }

    private static void post(String text) {
        Moment draft = new Moment();
        draft.content = text;
        // A code of 1 is what each server call in these tests is checked against as success. The
        // draft is sent with two empty lists.
        assertEquals(1, app().serverApi.postMoment(draft, new ArrayList(), new ArrayList()).code);
    }

    @Test
    public void aProfileShowsItsMomentsFollowsAndOpensItsLists() throws Exception {
        // The profile owner posts two moments while it holds the session. Then two new accounts
        // each follow it, so it has two followers before the viewer signs in.
        long user = otherUser("runner");
        post("First");
        post("Second");
        for (int i = 0; i < 2; i++) {
            otherUser("fan");
            assertEquals(1, app().serverApi.followUser(user, 1, new UserProfile()).code);
        }
        logIn();
        // Emptying the stored follow ids means the owner's id can only appear there after the
        // follow click below.
        app().dataStore.saveHash("follow_ids", "");
        Intent intent = new Intent(context(), UserDetailActivity.class).putExtra("str_id", user);
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.moments != null && activity.moments.size() == 2);
        assertEquals(user, activity.user.userId);
        assertEquals(2, activity.moments.size());
        // Without a subscription the follow button opens PremiumActivity instead of following.
        // After subscribe() the same button follows and records the id.
        activity.findViewById(ViewIds.follow_status).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        subscribe();
        activity.findViewById(ViewIds.follow_status).performClick();
        waitUntil(() -> Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(user));
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(user));

        // The follower list opens with action 2 and the owner's id. It ends with three entries:
        // the two fans plus the viewer who just followed.
        activity.findViewById(ViewIds.follower_count).performClick();
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, followers.getIntExtra("str_action", 0));
        assertEquals(user, followers.getLongExtra("str_id", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, followers).setup().get();
        waitUntil(() -> list.userInfos.size() == 3);
        assertEquals(3, list.userInfos.size());
    }

    @Test
    public void recommendedUsersAndASearch() {
        long ann = otherUser("ann");
        String annName = "ann" + accounts;
        logIn();
        // The recommendation count is read from the server first, so the screen opened with action
        // 0 can be checked against the same number.
        int recommended = ((Pair<ArrayList, Boolean>) app().serverApi.getRecommendedUsers(new int[2]).data).first.size();
        assertTrue(recommended > 0);
        Intent intent = new Intent(context(), UserListActivity.class).putExtra("str_action", 0);
        ActivityController<UserListActivity> screen = Robolectric.buildActivity(UserListActivity.class, intent).setup();
        UserListActivity first = screen.get();
        waitUntil(() -> first.userInfos.size() == recommended);
        assertEquals(recommended, first.userInfos.size());
        // The search term is "ann" plus the base class's accounts counter, and it must find ann
        // alone.
        first.onQueryTextSubmit(annName);
        waitUntil(() -> first.searchUserInfos.size() == 1);
        assertEquals(1, first.searchUserInfos.size());
        assertEquals(ann, first.searchUserInfos.get(0).userId);
        // A rotation keeps the search results on the screen.
        UserListActivity activity = screen.recreate().get();
        // After recreation the adapter still holds the single search hit, plus one more item only
        // when it shows a footer.
        assertEquals(1 + (activity.adapter.isShowFooter() ? 1 : 0), activity.adapter.getItemCount());
        activity.onClose();
        assertTrue(activity.searchUserInfos.isEmpty());
    }

    @Test
    public void friendsLogsAreReachedFromTheMainScreenAfterAFacebookLogin() throws Exception {
        otherUser("friend");
        // While the friend holds the session, its account is bound to Facebook id fb1 and given
        // two course logs, one ending now and one a minute earlier.
        assertEquals(1, app().serverApi.bindThirdParty("token1", "fb1", 1).code);
        ArrayList<CourseLog> logs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            CourseLog log = new CourseLog();
            log.uuid = UUID.randomUUID().toString();
            log.courseId = 1;
            log.endTime = System.currentTimeMillis() - i * 60000L;
            logs.add(log);
        }
        assertEquals(1, app().serverApi.uploadCourseLogs(logs).code);
        logIn();
        UserProfile off = new UserProfile();
        off.friendShare = false;
        // The edit with flag 4096 and friendShare false turns friend sharing off for the viewer,
        // and the friend screen then starts in status 3.
        assertEquals(1, app().serverApi.editProfile(4096, off, app().userProfile).code);
        // The Graph friends list holds only fb1, tying the viewer to the friend account. Logging
        // out of Facebook first means the screen cannot open already logged in.
        GraphRequest.setFriends(new JSONArray().put(new JSONObject().put("id", "fb1").put("name", "Ann")));
        LoginManager.getInstance().logOut();
        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class, new Intent()).setup();
        ((NavigationView) main.get().findViewById(ViewIds.nav_view)).getMenu().performIdentifierAction(R.id.nav_friend, 0);
        Intent friends = shadowOf(main.get()).getNextStartedActivity();
        // The drawer action may start intents without a component; they are skipped until the
        // explicit FriendActivity intent appears.
        while (friends.getComponent() == null) {
            friends = shadowOf(main.get()).getNextStartedActivity();
        }
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class, friends).setup().get();
        assertEquals(3, activity.status);
        // The test login makes Facebook login succeed as fb7. Status goes from 3 to 4 after the
        // first click, then to 1 once the second click has loaded both logs.
        LoginManager.setTestLogin("fb7", "token");
        try {
            // The login binds the account; then friends' logs are turned on.
            activity.findViewById(ViewIds.action_button).performClick();
            waitUntil(() -> activity.status == 4);
            activity.findViewById(ViewIds.action_button).performClick();
            waitUntil(() -> activity.facebookLogs != null && activity.facebookLogs.size() == 2);
        } finally {
            // Clearing the test login and the token in finally keeps a failed wait from leaving a
            // Facebook session behind for later tests.
            LoginManager.setTestLogin(null, null);
            AccessToken.setCurrentAccessToken(null);
        }
        assertEquals(1, activity.status);
        assertEquals(2, activity.facebookLogs.size());
        main.destroy();
    }

    @Test
    public void friendsAreInvitedByEachChannelAndACodeIsEntered() {
        long inviter = otherUser("host");
        long me = logIn();
        assertEquals(0, app().userProfile.inviteCode);
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, new Intent(context(), InviteActivity.class)).setup().get();
        // The shared text ends with one's own code: the user id in eight digits.
        TextView message = activity.findViewById(ViewIds.invite_message);
        // For example, user id 42 must end the message as 00000042.
        waitUntil(() -> message.getText().toString().endsWith(String.format("%08d", me)));
        assertTrue(message.getText().toString().endsWith(String.format("%08d", me)));
        activity.findViewById(ViewIds.other).performClick();
        // The generic share opens a chooser, the line channel starts nothing here, twitter opens a
        // view intent, and the facebook click only has to complete.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(ViewIds.line).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(ViewIds.twitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(ViewIds.facebook).performClick();

        // An unknown code is refused with the server's message; the inviter's gives its coins.
        ((TextView) activity.findViewById(ViewIds.input_1)).setText("9999");
        ((TextView) activity.findViewById(ViewIds.input_2)).setText("9999");
        // The two boxes form one eight-digit code, here 99999999, which the server rejects. The
        // toast shows its message and inviteCode stays 0.
        activity.findViewById(ViewIds.done).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This invite code is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app().userProfile.inviteCode);
        int coins = app().userProfile.coin;
        // The inviter's id is padded to eight digits and split four and four; id 7 gives 0000 and
        // 0007.
        String code = String.format("%08d", inviter);
        ((TextView) activity.findViewById(ViewIds.input_1)).setText(code.substring(0, 4));
        ((TextView) activity.findViewById(ViewIds.input_2)).setText(code.substring(4));
        assertTrue(activity.findViewById(ViewIds.done).isEnabled());
        activity.findViewById(ViewIds.done).performClick();
        // the code is sent, then the profile with the new balance is fetched
        waitUntil(() -> app().userProfile.coin == coins + 20);
        // Success stores the inviter's id as inviteCode, adds 20 coins and leaves the screen open.
        assertEquals(inviter, app().userProfile.inviteCode);
        assertEquals(coins + 20, app().userProfile.coin);
        assertFalse(activity.isFinishing());
    }
}
