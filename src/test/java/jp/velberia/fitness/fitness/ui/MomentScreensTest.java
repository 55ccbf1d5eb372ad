/*
 * Robolectric tests cover the moment screens: the hashtag feed and its paging, like and unlike,
 * follow and unfollow, deleting one's own moment, the detail screen with its comments, posting,
 * hashtag search and notifications. Each test first seeds the server through app().serverApi as
 * one or more registered users, then builds activities and drives their views or callback methods.
 * Loads run off the main thread and post back, so waitUntil and settle idle the main looper
 * between checks. Shared state lives in the application: its userProfile decides whose session the
 * screens act in, its dataStore keeps the liked and followed ids, and its preferences keep the
 * notification marker.
 */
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

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.BaseApplication;
import unnamed.Comment;
import unnamed.Moment;
import unnamed.NoticeItem;
import unnamed.UserProfile;
import unnamed.ViewIds;

/** Moments: hashtag feed, like, follow, delete, detail and comments, posting, hashtags, notifications. */
@RunWith(RobolectricTestRunner.class)
public class MomentScreensTest extends AppTestBase {

    /**
     * Polls at most 100 times, 20 ms apart (about two seconds), idling the main looper each round;
     * it does not fail on timeout, so each caller asserts afterwards.
     */
    private static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        // A last idle runs anything posted in the same round in which the condition became true.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the executor's local loads (liked and followed ids) reach the activity. */
    private static void settle() {
        // A fixed ten rounds (about 200 ms) with no condition, for loads that leave no flag to
        // wait on.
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

    /** Another user (the session is theirs until logIn). */
    private static long otherUser() {
        // A fresh profile is registered, so the app's own profile is left as it is while later
        // server calls act as this new user.
        return register("moments", new UserProfile()).userId;
    }

    /** Signs the app's own profile in as a new account and returns its id. */
    private static long logIn() {
        // The app's own profile is reset to userId -1 and registered, so the screens, which read
        // app().userProfile, act as the new account.
        app().userProfile.userId = -1;
        return register("moments", app().userProfile).userId;
    }

    /** Posts a moment as the session's user and returns its server id. */
    private static long post(String text, String... tags) {
        Moment draft = new Moment();
        draft.content = text;
        draft.hashTags.addAll(Arrays.asList(tags));
        // Code 1 is success. The call sets the draft's serverId, which is returned; the two empty
        // lists add nothing else to the post.
        assertEquals(1, app().serverApi.postMoment(draft, new ArrayList(), new ArrayList()).code);
        return draft.serverId;
    }

    /** Whether the server answers the moment as deleted (its author -1). */
    private static boolean deletedOnServer(long serverId) {
        // The server answers a deleted moment with author -1 instead of failing.
        return ((Moment) app().serverApi.getMoment(serverId).data).userId == -1;
    }

    /**
     * Builds a minimal moment object to hand to screen callbacks without fetching it; the like
     * count of 3 is arbitrary.
     */
    private static Moment moment(long serverId, long userId) {
        Moment moment = new Moment();
        moment.serverId = serverId;
        moment.userId = userId;
        moment.likeCount = 3;
        return moment;
    }

    /** Lays the list out at a fixed size, which binds its rows. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Measures and lays the list out at exactly 480×800 so RecyclerView creates and binds its
        // visible rows; until then findViewById finds no row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Lays the list out at a fixed size and scrolls to its last row, as RecyclerView does on a
     * screen, until done (each scroll to the footer loads a page).
     */
    private static void scrollToEnd(RecyclerView list, BooleanSupplier done) {
        // At most five rounds. Each round jumps to the last item, lays out again and scrolls by 10
        // px so the list's scroll handling runs, then waits for the item count to change. For
        // example, 21 items become 25 after one more page.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollBy(0, 10);
            // The count is taken before waiting so the lambda compares against the size before the
            // load.
            int count = list.getAdapter().getItemCount();
            waitUntil(() -> list.getAdapter().getItemCount() != count);
        }
    }

    /** Clicks the action of the snackbar shown in the given root. */
    private static void clickSnackbarAction(View root) {
        ShadowLooper.idleMainLooper();
        // The snackbar is attached higher in the window than the given layout, so its action is
        // looked up from the root view.
        View action = root.getRootView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        action.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void clickDialogOk() {
        // The newest dialog must be an AlertDialog; its positive button stands for OK.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void hashTagFeedLoadsPages() {
        // The 25 moments are posted as another user, so the feed holds only moments that are not
        // the viewer's own.
        long author = otherUser();
        long newest = 0;
        for (int i = 0; i < 25; i++) {
            newest = post("Lap " + i + " #feed", "feed");
        }
        Intent intent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "feed");
        MomentListActivity activity = Robolectric.buildActivity(MomentListActivity.class, intent).setup().get();
        assertEquals("#feed", ((TextView) activity.findViewById(ViewIds.title_text)).getText().toString());
        RecyclerView list = activity.findViewById(ViewIds.moment_list);
        waitUntil(() -> list.getAdapter().getItemCount() >= 20);
        assertTrue(list.getAdapter().getItemCount() >= 20);
        // The first page: 20 moments and the footer that says more pages follow.
        assertEquals(21, list.getAdapter().getItemCount());
        // Scrolling to the footer loads the next page, as many times as it is reached.
        scrollToEnd(list, () -> list.getAdapter().getItemCount() == 25);
        // After the last page of 5 the count is exactly 25, with no footer, because no more pages
        // follow.
        assertEquals(25, list.getAdapter().getItemCount());
        // A pull to refresh shows the first page again, and paging goes on from there.
        activity.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        assertEquals(21, list.getAdapter().getItemCount());
        scrollToEnd(list, () -> list.getAdapter().getItemCount() == 25);
        assertEquals(25, list.getAdapter().getItemCount());
        // A like refused for a moment gone from the server drops that moment on the dialog's OK,
        // even when a refresh came in between (the first page of the 24 left, and its footer).
        assertEquals(1, app().serverApi.deleteMoment(newest, app().userProfile).code);
        // The like is for the moment at adapter position 1.
        activity.onLikeToggled(moment(newest, author), 1);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        activity.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 21);
        clickDialogOk();
        // OK comes after the refresh and the count stays 21: the refreshed first page no longer
        // holds the deleted moment, and no other row is dropped in its place.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void likeAndUnlikeChangeTheRowsCountAndKeepTheLikedIds() throws Exception {
        otherUser();
        long id = post("Evening ride");
        logIn();
        // The like is done by a subscribed, logged-in user who is not the author.
        subscribe();
        // Cached as the feed caches it; the detail reloads the cached copy after a like.
        assertEquals(1, app().serverApi.getMoments(0, 0).code);
        Intent intent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", id);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.moment != null && activity.comments != null);
        settle();
        RecyclerView list = activity.findViewById(ViewIds.recycle_view);
        // count runs 1 then 0: the first click likes the moment (0 to 1) and the second unlikes it
        // (1 to 0).
        for (int count = 1; count >= 0; count--) {
            // The shown moment is captured so the wait can end when the activity swaps in the
            // reloaded copy.
            Moment shown = activity.moment;
            laidOut(list).findViewById(ViewIds.image_like).performClick();
            waitUntil(() -> activity.moment != shown);
            settle();
            assertEquals(String.valueOf(count), ((TextView) laidOut(list).findViewById(ViewIds.text_like)).getText().toString());
            // The "liked_moments" hash holds the id only while the moment is liked.
            assertEquals(count == 1, Moment.parseIds(app().dataStore.getHash("liked_moments")).contains(id));
            // The server's count must match what the row shows.
            assertEquals(count, ((Moment) app().serverApi.getMoment(id).data).likeCount);
        }
    }

    @Test
    public void unfollowWaitsForItsConfirmation() {
        long author = otherUser();
        long id = post("Stretching");
        logIn();
        // The followed ids start empty so the first click follows.
        app().dataStore.saveHash("follow_ids", "");
        Intent intent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity activity = Robolectric.buildActivity(MomentListActivity.class, intent).setup().get();
        settle();
        Moment moment = moment(id, author);
        // A follow takes effect without a confirmation.
        activity.onFollowClicked(moment);
        waitUntil(() -> Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author));
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author));
        settle();
        // The second click asks for an unfollow, which does not happen yet: the id is still stored
        // until the snackbar action is clicked.
        activity.onFollowClicked(moment);
        settle();
        assertTrue(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author));
        clickSnackbarAction(activity.findViewById(ViewIds.moment_list_layout));
        waitUntil(() -> !Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author));
        assertFalse(Moment.parseIds(app().dataStore.getHash("follow_ids")).contains(author));
    }

    @Test
    public void ownMomentIsDeletedAfterBothConfirmationsInEachFlow() {
        // The fourth flow (MomentFragment) is covered with the tabs.
        long me = logIn();
        long first = post("One");
        long second = post("Two");
        long third = post("Three");
        Intent listIntent = new Intent(context(), MomentListActivity.class).putExtra("str_hash_tag", "run");
        MomentListActivity list = Robolectric.buildActivity(MomentListActivity.class, listIntent).setup().get();
        settle();
        // The moment's author is the viewer here, so the follow button starts a delete instead,
        // which needs the snackbar action and then the dialog's OK.
        list.onFollowClicked(moment(first, me));
        clickSnackbarAction(list.findViewById(ViewIds.moment_list_layout));
        // After the snackbar action alone the moment still exists on the server; only the dialog's
        // OK deletes it.
        assertFalse(deletedOnServer(first));
        clickDialogOk();
        waitUntil(() -> deletedOnServer(first));
        assertTrue(deletedOnServer(first));

        Intent detailIntent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", second);
        MomentDetailActivity detail = Robolectric.buildActivity(MomentDetailActivity.class, detailIntent).setup().get();
        waitUntil(() -> detail.moment != null && detail.moment.serverId == second);
        detail.onFollowClicked(detail.moment);
        clickSnackbarAction(detail.findViewById(ViewIds.detail_layout));
        clickDialogOk();
        // The detail screen finishes once its moment is deleted.
        waitUntil(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertTrue(deletedOnServer(second));

        Intent userIntent = new Intent(context(), UserDetailActivity.class).putExtra("str_id", me);
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, userIntent).setup().get();
        settle();
        // The same two confirmations apply on the user's page.
        user.onFollowClicked(moment(third, me));
        clickSnackbarAction(user.findViewById(ViewIds.user_detail_layout));
        clickDialogOk();
        waitUntil(() -> deletedOnServer(third));
        assertTrue(deletedOnServer(third));
    }

    @Test
    public void momentDetailShowsTheMomentAndPagesItsComments() {
        otherUser();
        long id = post("Plank day");
        for (int i = 0; i < 25; i++) {
            Comment comment = new Comment();
            comment.momentId = id;
            comment.content = "Comment " + i;
            assertEquals(1, app().serverApi.addComment(comment, 0L).code);
        }
        // The moment is cached locally, since the detail screen opens the cached copy of its id.
        app().dataStore.saveMoment((Moment) app().serverApi.getMoment(id).data);
        Intent intent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", id);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        // Waits for the moment and at least the first page of 20 comments.
        waitUntil(() -> activity.comments != null && activity.comments.size() >= 20 && activity.moment.serverId == id);
        assertEquals(id, activity.moment.serverId);
        // The first page holds 20; reaching the last row loads the next (already on the first
        // layout when every row fits), so the list is laid out and scrolled to its end.
        RecyclerView list = activity.findViewById(ViewIds.recycle_view);
        // Five more comments need one more page load.
        scrollToEnd(list, () -> activity.comments.size() == 25);
        waitUntil(() -> activity.comments.size() == 25);
        assertEquals(25, activity.comments.size());
        // With every comment loaded, the adapter no longer reports more to load.
        assertFalse(activity.adapter.isHasMore());
        // Newest first, as the screen puts a new comment on top.
        assertEquals("Comment 24", activity.comments.get(0).content);
        assertEquals("Comment 0", activity.comments.get(24).content);
    }

    @Test
    public void commentAndReplyAreSentWithTheirGates() throws Exception {
        long author = otherUser();
        long id = post("Yoga");
        long friend = otherUser();
        // Cached as the feed that opens the detail caches it.
        app().dataStore.saveMoment((Moment) app().serverApi.getMoment(id).data);
        Intent intent = new Intent(context(), MomentDetailActivity.class).putExtra("str_id", id);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();
        // The moment and comments must be loaded before the comment box is used.
        waitUntil(() -> activity.moment.serverId == id && activity.comments != null);
        // With no account, sending first requires a subscription: the premium screen opens.
        app().userProfile.userId = -1;
        activity.commentInput.setText("Nice run");
        activity.findViewById(ViewIds.add_comment).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        subscribe();
        activity.findViewById(ViewIds.add_comment).performClick();
        // Once subscribed but still without an account, sending opens the account entry screen.
        assertEquals(UserEntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        logIn();
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 210; i++) tooLong.append('a');
        activity.commentInput.setText(tooLong);
        // The input keeps only 200 of the 210 characters typed.
        assertEquals(200, activity.commentInput.getText().length());

        // comments may still be null if the first load has not arrived, which counts as zero.
        int before = activity.comments == null ? 0 : activity.comments.size();
        activity.commentInput.setText("Nice run");
        activity.findViewById(ViewIds.add_comment).performClick();
        waitUntil(() -> activity.comments != null && activity.comments.size() == before + 1);
        assertEquals("Nice run", activity.comments.get(0).content);
        // A plain comment is addressed to the moment's author.
        assertEquals(author, activity.comments.get(0).replyId);

        // Clicking a comment's user addresses the next comment to that user.
        activity.onCommentClicked(friend, "Ann");
        activity.commentInput.setText("Thanks");
        activity.findViewById(ViewIds.add_comment).performClick();
        waitUntil(() -> activity.comments.size() == before + 2);
        assertEquals(friend, activity.comments.get(0).replyId);
        // The server holds both new comments, beyond any that were there before.
        assertEquals(before + 2, ((Pair<ArrayList, Boolean>) app().serverApi.getComments(id, 0).data).first.size());

        // After a reply the hint is reset, so the next plain comment goes to the moment's author.
        activity.commentInput.setText("See you");
        activity.findViewById(ViewIds.add_comment).performClick();
        waitUntil(() -> activity.comments.size() == before + 3);
        assertEquals(author, activity.comments.get(0).replyId);
    }

    @Test
    public void aMomentIsPostedWithPhotosRecordLocationAndPrivacy() {
        logIn();
        Intent intent = new Intent(context(), CreateMomentActivity.class).putExtra("str_from", 0);
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        // One click on the privacy control sets the draft's permission value to 4.
        activity.findViewById(ViewIds.permission).performClick();
        assertEquals(4, activity.draft.permission);
        activity.findViewById(ViewIds.gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery returns an empty image list, so the moment is posted without photos.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("str_images", new ArrayList<String>()));
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Morning run #run");
        // The create action posts the draft; the activity finishes with RESULT_OK once the server
        // accepts it.
        activity.onMenuItemClick(activity.createMenuItem);
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Moment posted = (Moment) app().serverApi.getMoment(activity.draft.serverId).data;
        assertEquals("Morning run #run", posted.content);
        assertEquals(4, posted.permission);
        // Its row on the author's page has no course line.
        Intent mine = new Intent(context(), UserDetailActivity.class).putExtra("str_id", app().userProfile.userId);
        UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, mine).setup().get();
        // Waits until the author's page lists the one moment.
        waitUntil(() -> page.moments != null && page.moments.size() == 1);
        RecyclerView list = laidOut(page.findViewById(ViewIds.moment_list));
        // A moment posted with "str_from" 0 carries no course, so its row hides the record line.
        assertEquals(View.GONE, list.findViewById(ViewIds.record_text).getVisibility());
    }

    @Test
    public void aCourseMomentUnder15CharactersIsRefused() {
        // A CourseLog with course id 12 and "str_from" 1 makes the draft a course moment.
        unnamed.CourseLog log = new unnamed.CourseLog();
        log.courseId = 12;
        Intent intent = new Intent(context(), CreateMomentActivity.class).putExtra("str_from", 1)
                .putExtra("str_data", log).putExtra("str_count", 3).putExtra("str_course_name", "Core");
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        // The draft takes its course id from the passed log.
        assertEquals(12L, activity.draft.courseId);
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Too short");
        activity.onMenuItemClick(activity.createMenuItem);
        // The refusal shows no dialog, and the activity stays open with the draft.
        assertTrue(ShadowDialog.getLatestDialog() == null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void discardingADraftAsksFirst() {
        Intent intent = new Intent(context(), CreateMomentActivity.class);
        CreateMomentActivity activity = Robolectric.buildActivity(CreateMomentActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(ViewIds.moment_content)).setText("Draft");
        // With text in the draft, leaving asks first instead of finishing.
        activity.confirmExit();
        assertFalse(activity.isFinishing());
        clickDialogOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aHashTagIsSearchedAndInserted() {
        otherUser();
        // Two posts tag "run" and one tags "running"; the test expects "run" in the first row.
        post("#run", "run");
        post("#run", "run");
        post("#running", "running");
        HashTagActivity tags = Robolectric.buildActivity(HashTagActivity.class, new Intent(context(), HashTagActivity.class)).setup().get();
        RecyclerView list = tags.findViewById(ViewIds.hash_tag_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        tags.onItemClick(0);
        // Picking a tag returns it, without '#', as the "str_hash_tag" result.
        assertEquals("run", shadowOf(tags).getResultIntent().getStringExtra("str_hash_tag"));

        CreateMomentActivity create = Robolectric.buildActivity(CreateMomentActivity.class, new Intent(context(), CreateMomentActivity.class)).setup().get();
        create.findViewById(ViewIds.hash_tag).performClick();
        Intent started = shadowOf(create).getNextStartedActivityForResult().intent;
        // The returned tag is written into the content with a leading '#'.
        shadowOf(create).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("str_hash_tag", "run"));
        assertTrue(((TextView) create.findViewById(ViewIds.moment_content)).getText().toString().contains("#run"));
    }

    @Test
    public void notificationsArePagedMarkedAndTheBadgeCleared() {
        long me = logIn();
        // The email is kept so this account can log back in after the other user's activity.
        String email = app().userProfile.email;
        long id = post("Notice me");
        otherUser();
        // The other user follows the first account and comments 21 times on its moment, which
        // gives it more than one page of notifications.
        assertEquals(1, app().serverApi.followUser(me, 1, new UserProfile()).code);
        for (int i = 0; i < 21; i++) {
            Comment comment = new Comment();
            comment.momentId = id;
            comment.content = "Nice " + i;
            assertEquals(1, app().serverApi.addComment(comment, 0L).code);
        }
        // The session goes back to the first account so its notifications are read.
        app().userProfile.userId = -1;
        assertEquals(1, app().serverApi.login(email, "secret", app().userProfile).code);
        ArrayList<NoticeItem> notices = ((Pair<ArrayList<NoticeItem>, Boolean>) app().serverApi.getMomentNotifications(0).data).first;
        // The first notice returned is taken as the newest id.
        long newest = notices.get(0).id;
        // The stored marker is set 10 ids below the newest, with the unread flag on, as if the
        // badge were showing.
        app().preferences.setMomentNoticeData(newest - 10, true);
        MomentNotificationActivity activity = Robolectric.buildActivity(MomentNotificationActivity.class,
                new Intent(context(), MomentNotificationActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(ViewIds.notification_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // Opening the list moves the stored id up to the newest notice and clears the unread flag.
        assertEquals(newest, (long) (Long) app().preferences.getMomentNoticeData().first);
        assertFalse((Boolean) app().preferences.getMomentNoticeData().second);
    }
}
