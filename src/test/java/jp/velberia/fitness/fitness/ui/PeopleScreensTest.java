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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.Moment;
import unnamed.ViewIds;

/** People: profiles, follow lists, user search, Facebook friends' logs and invites. */
@RunWith(RobolectricTestRunner.class)
public class PeopleScreensTest extends AppTestBase {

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

    @Test
    public void aProfileShowsItsMomentsFollowsAndOpensItsLists() {
        // TODO server state: getUserInfo(9) answers user 9 with 2 moments; getTimeline(0, 2, 9) answers 2 moments;
        // followUser(9, 1, me) answers code 1
        app().userProfile.userId = 7;
        app().dataStore.saveHash("follow_ids", "");
        Intent intent = new Intent(context(), UserDetailActivity.class).putExtra("str_id", 9L);
        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.moments != null && activity.moments.size() == 2);
        assertEquals(9L, activity.user.userId);
        activity.findViewById(ViewIds.follow_status).performClick();
        waitUntil(() -> Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));

        activity.findViewById(ViewIds.follower_count).performClick();
        Intent followers = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, followers.getIntExtra("str_action", 0));
        assertEquals(9L, followers.getLongExtra("str_id", 0));
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class, followers).setup().get();
        // TODO server state: getFollowers(9, [0, 0]) answers 3 users
        waitUntil(() -> list.userInfos.size() == 3);
        assertEquals(3, list.userInfos.size());
    }

    @Test
    public void recommendedUsersAndASearch() {
        // TODO server state: getRecommendedUsers([0, 0]) answers 5 users; searchUsers("ann", [0, 0], false, false) answers 1
        app().userProfile.userId = 7;
        Intent intent = new Intent(context(), UserListActivity.class).putExtra("str_action", 0);
        UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
        waitUntil(() -> activity.userInfos.size() == 5);
        assertEquals(5, activity.userInfos.size());
        activity.onQueryTextSubmit("ann");
        waitUntil(() -> activity.searchUserInfos.size() == 1);
        assertEquals(1, activity.searchUserInfos.size());
        activity.onClose();
        assertTrue(activity.searchUserInfos.isEmpty());
    }

    @Test
    public void friendsLogsComeFromTheStandInsFriendsAndBinding() throws Exception {
        // TODO server state: user 7 with friend_share off; updateUser(4096, ...) answers code 1 and turns it on;
        // getFacebookBinding answers (true, "fb7"); getFriendLogs(["fb1"]) answers 2 logs
        app().userProfile.userId = 7;
        app().userProfile.friendShare = false;
        AccessToken.setCurrentAccessToken(new AccessToken("token", "fb7", Arrays.asList("user_friends")));
        GraphRequest.setFriends(new JSONArray().put(new JSONObject().put("id", "fb1").put("name", "Ann")));
        FriendActivity activity = Robolectric.buildActivity(FriendActivity.class, new Intent(context(), FriendActivity.class)).setup().get();
        assertEquals(4, activity.status);
        activity.findViewById(ViewIds.action_button).performClick();
        waitUntil(() -> activity.facebookLogs != null && activity.facebookLogs.size() == 2);
        assertEquals(1, activity.status);
        assertEquals(2, activity.facebookLogs.size());
    }

    @Test
    public void friendsAreInvitedByEachChannelAndACodeIsEntered() {
        // TODO server state: getAppConfigs(1024) answers the invite text; editProfile(2048, code 12345678) answers
        // code 1 with rank 3, then getProfile(7) answers the profile with invite_code 12345678
        app().userProfile.userId = 7;
        app().userProfile.inviteCode = 0;
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class, new Intent(context(), InviteActivity.class)).setup().get();
        activity.findViewById(ViewIds.other).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(ViewIds.line).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(ViewIds.twitter).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(ViewIds.facebook).performClick();

        ((TextView) activity.findViewById(ViewIds.input_1)).setText("1234");
        ((TextView) activity.findViewById(ViewIds.input_2)).setText("5678");
        assertTrue(activity.findViewById(ViewIds.done).isEnabled());
        activity.findViewById(ViewIds.done).performClick();
        waitUntil(() -> app().userProfile.inviteCode == 12345678L);
        assertEquals(12345678L, app().userProfile.inviteCode);
        assertFalse(activity.isFinishing());
    }
}
