package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.Moment;
import unnamed.ViewIds;

/** Moments: hashtag feed, like, follow, delete, detail and comments, posting, hashtags, notifications. */
@RunWith(RobolectricTestRunner.class)
public class MomentScreensTest extends AppTestBase {

    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets the executor's local loads (liked and followed ids) reach the activity. */
    private static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    private static Moment moment(long serverId, long userId) {
        Moment moment = new Moment();
        moment.serverId = serverId;
        moment.userId = userId;
        moment.likeCount = 3;
        return moment;
    }

    /** Clicks the action of the snackbar shown in the given root. */
    private static void clickSnackbarAction(View root) {
        ShadowLooper.idleMainLooper();
        View action = root.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickDialogOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hashTagFeedLoadsPages() {
        // TODO server state: getMomentsByHashTag(0, "run") answers 20 moments with more, then (20, "run") 5 more
        Intent intent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity activity = Robolectric.buildActivity(MomentListActivity.class, intent).setup().get();
        assertEquals("#run", ((TextView) activity.findViewById(ViewIds.title_text)).getText().toString());
        RecyclerView list = activity.findViewById(ViewIds.moment_list);
        waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertTrue(list.getAdapter().getItemCount() >= 20);
    }

    @Test
    public void likeAndUnlikeChangeTheCountAndKeepTheLikedIds() {
        // TODO server state: likeMoment(501, 4, 1) and likeMoment(501, 3, 2) answer code 1
        app().userProfile.userId = 7;
        Intent intent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity activity = Robolectric.buildActivity(MomentListActivity.class, intent).setup().get();
        settle();
        Moment moment = moment(501, 9);
        activity.onLikeToggled(moment, 1);
        assertEquals(4, moment.likeCount);
        waitUntil(() -> Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(501L));
        assertTrue(Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(501L));
        activity.onLikeToggled(moment, 2);
        assertEquals(3, moment.likeCount);
        waitUntil(() -> !Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(501L));
        assertFalse(Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(501L));
    }

    @Test
    public void unfollowWaitsForItsConfirmation() {
        // TODO server state: followUser(9, 1, me) and followUser(9, 2, me) answer code 1
        app().userProfile.userId = 7;
        app().dataStore.saveHash("follow_ids", "");
        Intent intent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity activity = Robolectric.buildActivity(MomentListActivity.class, intent).setup().get();
        settle();
        Moment moment = moment(502, 9);
        activity.onFollowClicked(moment);
        waitUntil(() -> Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
        activity.onFollowClicked(moment);
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
        clickSnackbarAction(activity.findViewById(ViewIds.moment_list_layout));
        waitUntil(() -> !Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
        assertFalse(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(9L));
    }

    @Test
    public void ownMomentIsDeletedAfterBothConfirmationsInEachFlow() {
        // TODO server state: user 7 logged in; moment 503 by user 7 exists (getMoment, getTimeline(0, 2, 7)),
        // deleteMoment(503, me) answers code 1. The fourth flow (MomentFragment) is covered with the tabs.
        app().userProfile.userId = 7;
        Intent listIntent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity list = Robolectric.buildActivity(MomentListActivity.class, listIntent).setup().get();
        list.onFollowClicked(moment(503, 7));
        clickSnackbarAction(list.findViewById(ViewIds.moment_list_layout));
        clickDialogOk();
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        Intent detailIntent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", 503L);
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, detailIntent).setup().get();
        waitUntil(() -> detail.moment != null);
        detail.onFollowClicked(detail.moment);
        clickSnackbarAction(detail.findViewById(ViewIds.detail_layout));
        clickDialogOk();
        waitUntil(detail::isFinishing);
        assertTrue(detail.isFinishing());

        Intent userIntent = new Intent(context(), UserDetailActivity.class).putExtra("str_id", 7L);
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, userIntent).setup().get();
        user.onFollowClicked(moment(503, 7));
        clickSnackbarAction(user.findViewById(ViewIds.user_detail_layout));
        clickDialogOk();
        waitUntil(() -> app().dataStore.getMomentByServerId(503) == null);
    }

    @Test
    public void momentDetailShowsTheMomentAndPagesItsComments() {
        // TODO server state: getMoment(504) answers a moment; getComments(504, 0) answers 20 comments with more
        Intent intent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", 504L);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.comments != null && activity.comments.size() >= 20);
        assertEquals(504L, activity.moment.serverId);
        assertTrue(activity.comments.size() >= 20);
    }

    @Test
    public void commentAndReplyAreSentWithTheirGates() {
        // TODO server state: getMoment(505) by user 9; addComment answers code 1 twice
        Intent intent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", 505L);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.moment != null);
        app().userProfile.userId = -1;
        activity.commentInput.setText("Nice run");
        app().preferences.setPremiumMonthly("480");
        activity.findViewById(ViewIds.add_comment).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        app().preferences.setPremiumMonthly("");
        activity.findViewById(ViewIds.add_comment).performClick();
        assertEquals(UserEntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        app().userProfile.userId = 7;
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 210; i++) tooLong.append('a');
        activity.commentInput.setText(tooLong);
        assertEquals(200, activity.commentInput.getText().length());

        int before = activity.comments == null ? 0 : activity.comments.size();
        activity.commentInput.setText("Nice run");
        activity.findViewById(ViewIds.add_comment).performClick();
        waitUntil(() -> activity.comments != null && activity.comments.size() == before + 1);
        assertEquals("Nice run", activity.comments.get(0).content);

        activity.onCommentClicked(9L, "Ann");
        activity.commentInput.setText("Thanks");
        activity.findViewById(ViewIds.add_comment).performClick();
        waitUntil(() -> activity.comments.size() == before + 2);
        assertEquals(9L, activity.comments.get(0).replyId);
    }

    @Test
    public void aMomentIsPostedWithPhotosRecordLocationAndPrivacy() {
        // TODO server state: uploadImage answers {id, url} and a ratio for each photo; postMoment answers code 1
        app().userProfile.userId = 7;
        Intent intent = new Intent(context(), CreateMomentActivity.class).putExtra("str_from", 0);
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        activity.findViewById(ViewIds.permission).performClick();
        assertEquals(4, activity.draft.permission);
        activity.findViewById(ViewIds.gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("str_images", new ArrayList<String>()));
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Morning run #run");
        activity.onMenuItemClick(activity.createMenuItem);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aCourseMomentUnder15CharactersIsRefused() {
        unnamed.CourseLog log = new unnamed.CourseLog();
        log.courseId = 12;
        Intent intent = new Intent(context(), CreateMomentActivity.class).putExtra("str_from", 1)
                .putExtra("str_data", log).putExtra("str_count", 3).putExtra("str_course_name", "Core");
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        assertEquals(12L, activity.draft.courseId);
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Too short");
        activity.onMenuItemClick(activity.createMenuItem);
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void discardingADraftAsksFirst() {
        Intent intent = new Intent(context(), CreateMomentActivity.class);
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Draft");
        activity.confirmExit();
        assertFalse(activity.isFinishing());
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHashTagIsSearchedAndInserted() {
        // TODO server state: searchHashTags(null) and searchHashTags("ru") answer ["run", "running"]
        HashTagActivity tags = Robolectric.buildActivity(HashTagActivity.class, new Intent(context(), HashTagActivity.class)).setup().get();
        RecyclerView list = tags.findViewById(ViewIds.hash_tag_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        tags.onItemClick(0);
        assertEquals("run", shadowOf(tags).getResultIntent().getStringExtra("str_hash_tag"));

        CreateMomentActivity create = Robolectric.buildActivity(CreateMomentActivity.class, new Intent(context(), CreateMomentActivity.class)).setup().get();
        create.findViewById(ViewIds.hash_tag).performClick();
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("str_hash_tag", "run"));
        assertTrue(((TextView) create.findViewById(ViewIds.moment_content)).getText().toString().contains("#run"));
    }

    @Test
    public void notificationsArePagedMarkedAndTheBadgeCleared() {
        // TODO server state: getMomentNotifications(0) answers notices 30..11 with more, newest id 30
        app().preferences.setMomentNoticeData(20, true);
        MomentNotificationActivity activity = Robolectric.buildActivity(MomentNotificationActivity.class,
                new Intent(context(), MomentNotificationActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.notification_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        assertEquals(30L, (long) (Long) app().preferences.getMomentNoticeData().first);
        assertFalse((Boolean) app().preferences.getMomentNoticeData().second);
    }
}
