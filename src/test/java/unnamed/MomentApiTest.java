package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import jp.velberia.fitness.fitness.AppTestBase;
import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.server.ReplacementServer;

/**
 * The app's server calls through MomentApi against the replacement server (stubs/.../server),
 * which AppTestBase starts on 127.0.0.1 before the application.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentApiTest extends AppTestBase {
    private BaseApplication app;
    private MomentApi api;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        api = MomentApi.getInstance(app);
    }

    @After
    public void tearDown() {
        BillingClient.setTestPurchase(null, null);
    }

    private static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
    }

    private UserProfile register(String email, String password) {
        assertEquals(1, api.sendVerifyCode(email).code);
        UserProfile profile = new UserProfile();
        assertEquals(1, api.registerMail(email, password, server.verificationCode(email), false, profile).code);
        return profile;
    }

    @Test
    public void registersWithTheMailedCodeThenLogsInAndRefusesAWrongPassword() {
        String email = newEmail();
        assertEquals(1, api.checkMail(email).code);
        assertEquals(1, api.sendVerifyCode(email).code);
        String code = server.verificationCode(email);
        UserProfile profile = new UserProfile();
        assertNotEquals(1, api.registerMail(email, "secret", "x" + code, false, profile).code);
        assertEquals(1, api.registerMail(email, "secret", code, true, profile).code);
        assertTrue(profile.userId > 0);
        assertEquals(profile.userId, api.session.getUserId());
        assertFalse(api.session.getRequestPassword().isEmpty());
        assertNotEquals(1, api.checkMail(email).code);

        UserProfile again = new UserProfile();
        assertEquals(1, api.login(email, "secret", again).code);
        assertEquals(profile.userId, again.userId);
        assertEquals(email, again.email);
        assertTrue(again.mailMaga);
        assertNotEquals(1, api.login(email, "wrong", new UserProfile()).code);
    }

    @Test
    public void profileIsFetchedAndEditedWithLevelCoins() {
        UserProfile profile = register(newEmail(), "pw");
        UserProfile edit = new UserProfile();
        edit.userName = "Runner";
        edit.workoutLevel = 2;
        ApiResult result = api.editProfile(1 | 128, edit, profile);
        assertEquals(1, result.code);
        // Seed levels 1 and 2 give 5 and 10 coins.
        assertEquals(15, result.data);
        assertEquals("Runner", profile.userName);

        UserProfile fetched = new UserProfile();
        assertEquals(1, api.getProfile(profile.userId, fetched).code);
        assertEquals("Runner", fetched.userName);
        assertEquals(2, fetched.workoutLevel);
        assertEquals(15, fetched.coin);
    }

    @Test
    public void momentIsPostedListedLikedCommentedAndDeleted() {
        UserProfile profile = register(newEmail(), "pw");
        Moment draft = new Moment();
        draft.content = "Leg day #legs";
        draft.hashTags.add("legs");
        assertEquals(1, api.postMoment(draft, new ArrayList(), new ArrayList()).code);
        assertTrue(draft.serverId > 0);

        ApiResult list = api.getMoments(0, 0);
        assertEquals(1, list.code);
        ArrayList moments = (ArrayList) ((Pair) list.data).first;
        assertEquals(draft.serverId, ((Moment) moments.get(0)).serverId);
        assertEquals("Leg day #legs", ((Moment) moments.get(0)).content);

        assertEquals(1, api.likeMoment(draft.serverId, 1, 1).code);
        Comment comment = new Comment();
        comment.momentId = draft.serverId;
        comment.content = "Nice";
        comment.permission = 1;
        assertEquals(1, api.addComment(comment, 0).code);
        assertTrue(comment.id > 0);
        Moment stored = (Moment) api.getMoment(draft.serverId).data;
        assertEquals(1, stored.likeCount);
        assertEquals(1, stored.commentCount);
        ArrayList comments = (ArrayList) ((Pair) api.getComments(draft.serverId, 0).data).first;
        assertEquals("Nice", ((Comment) comments.get(0)).content);

        profile.momentCount = 1;
        assertEquals(1, api.deleteMoment(draft.serverId, profile).code);
        assertEquals(0, profile.momentCount);
        assertEquals(-1, ((Moment) api.getMoment(draft.serverId).data).userId);
    }

    @Test
    public void followAndUnfollowChangeTheLists() {
        UserProfile coach = register(newEmail(), "pw");
        UserProfile profile = register(newEmail(), "pw");
        assertEquals(1, api.followUser(coach.userId, 1, profile).code);
        assertEquals(1, profile.followCount);
        ArrayList followings = (ArrayList) ((Pair) api.getFollowings(profile.userId, new int[2]).data).first;
        assertEquals(coach.userId, ((LevelIconUtil) followings.get(0)).userId);
        ArrayList followers = (ArrayList) ((Pair) api.getFollowers(coach.userId, new int[2]).data).first;
        assertEquals(profile.userId, ((LevelIconUtil) followers.get(0)).userId);

        assertEquals(1, api.followUser(coach.userId, 0, profile).code);
        assertEquals(0, profile.followCount);
        assertTrue(((ArrayList) ((Pair) api.getFollowings(profile.userId, new int[2]).data).first).isEmpty());
        assertNotEquals(1, api.followUser(profile.userId, 1, profile).code);
    }

    @Test
    public void catalogueIsParsedIntoTheModels() {
        ApiResult categories = api.getCategories();
        assertEquals(1, categories.code);
        ArrayList list = (ArrayList) categories.data;
        // The seed's third category has no courses and is not listed.
        assertEquals(2, list.size());
        CategoryItem strength = (CategoryItem) list.get(0);
        assertEquals("Strength", strength.name);
        assertEquals(2, strength.courses.size());
        assertEquals("Morning Basics", strength.courses.get(0).name);

        ApiResult detail = api.getCourseDetail(1);
        assertEquals(1, detail.code);
        Course course = NetworkUtils.parseCourse(1, (String) detail.data);
        assertEquals("Morning Basics", course.name);
        assertEquals(2, course.sections.size());
        assertEquals(2, course.sections.get(0).groups.size());
        assertEquals("Jumping jack", course.sections.get(0).groups.get(0).entries.get(0).name);
        assertTrue(course.sections.get(0).groups.get(0).entries.get(0).videoNormal.startsWith(server.baseUrl()));
        assertEquals("course_1.json", course.configFileName);

        ApiResult page = api.getCategoryCourses(1, 0);
        assertEquals(1, page.code);
        assertEquals(2, ((ArrayList) page.data).size());
        assertNotEquals(1, api.getCourseDetail(999).code);
    }

    @Test
    public void syncUploadsUnsyncedRowsAndDownloadsSinceTheCursor() {
        register(newEmail(), "pw");
        CourseLog log = new CourseLog();
        log.uuid = UUID.randomUUID().toString();
        log.courseId = 1;
        log.sectionId = 11;
        log.completePercent = 100;
        log.totalTime = 300;
        log.endTime = System.currentTimeMillis();
        assertTrue(api.database.saveExerciseRecord(log));
        ArrayList<CourseLog> unsynced = api.database.getUnsyncedExerciseRecords();
        assertEquals(1, unsynced.size());

        assertEquals(1, api.uploadCourseLogs(unsynced).code);
        assertTrue(unsynced.get(0).recordId > 0);
        assertTrue(api.database.getUnsyncedExerciseRecords().isEmpty());

        ApiResult down = api.downloadUserCourseLog(0);
        assertEquals(1, down.code);
        ArrayList<CourseLog> logs = (ArrayList<CourseLog>) down.data;
        assertEquals(1, logs.size());
        assertEquals(log.uuid, logs.get(0).uuid);
        assertEquals(unsynced.get(0).recordId, api.session.getExerciseLastId());
        assertTrue(((ArrayList) api.downloadUserCourseLog(api.session.getExerciseLastId()).data).isEmpty());
    }

    @Test
    public void fileIsDownloadedWithProgress() {
        DownloadItem item = new DownloadItem();
        item.type = 2;
        item.name = "end";
        item.extension = "mp3";
        item.size = 417;
        new File(VideoDownloader.getLocalDir(2) + "end.mp3").delete();
        ArrayList<DownloadItem> list = new ArrayList<>();
        list.add(item);
        final int[] progress = {0, 0};
        final boolean[] done = {false};
        VideoDownloader.getInstance(app).download(list, new ProgressListener() {
            @Override
            public boolean onProgress(int bytes, int max) {
                progress[0] = bytes;
                progress[1] = max;
                return true;
            }

            @Override
            public void onError(DownloadItem failed) {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        assertTrue(done[0]);
        assertTrue(progress[1] > 0);
        assertEquals(417, new File(item.localPath).length());
    }

    @Test
    public void status11ForcesTheLogout() {
        UserProfile profile = register(newEmail(), "pw");
        app.userProfile.userId = profile.userId;
        api.session.setRequestPassword("stale-token");
        assertEquals(11, api.getCoinBalance(profile).code);
        assertEquals(-1, api.session.getUserId());
        assertEquals(-1, app.userProfile.userId);
    }

    @Test
    public void wrongKeyIsRefused() {
        HashMap params = api.getCommonParams();
        assertEquals(ReplacementServer.apiKey((String) params.get("utime"),
                params.containsKey("device_id") ? (String) params.get("device_id") : "-1",
                (String) params.get("version")), params.get("key"));
        assertEquals(1, api.getStatus(api.postForm(MomentApi.PATH_CATEGORIES, params)));
        params = api.getCommonParams();
        params.put("key", "0000000000000000");
        assertEquals(2, api.getStatus(api.postForm(MomentApi.PATH_CATEGORIES, params)));
    }

    @Test
    public void serialActivationIsRefused() {
        int before = server.activationRequestCount();
        assertNotEquals(1, api.authorizeSerial("device-1", "SERIAL-0001"));
        assertEquals(before + 1, server.activationRequestCount());
        register(newEmail(), "pw");
        assertNotEquals(1, api.saveActivateLog("device-1", "SERIAL-0001").code);
    }

    @Test
    public void premiumComesOnlyFromAPurchaseTheBillingStandInOwns() throws Exception {
        UserProfile profile = register(newEmail(), "pw");
        Purchase purchase = new Purchase("{\"productId\":\"jp.velberia.fitness.fitness.android.monthly\","
                + "\"purchaseToken\":\"token-" + profile.userId + "\",\"purchaseState\":0}", "");
        assertNotEquals(1, api.verifyPurchase(purchase, profile, "").code);
        assertNotEquals(1, api.redeemCoupon("NOT-A-CODE", profile).code);

        BillingClient.setTestPurchase("subs", purchase);
        assertEquals(1, api.verifyPurchase(purchase, profile, "").code);
    }
}
