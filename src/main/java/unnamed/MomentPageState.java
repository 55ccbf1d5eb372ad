/*
 * Holds the in-memory state behind a start activity's screens: workout totals, course and banner
 * lists, ranking and reminder data, scroll offsets and footer flags for two moment tabs, and
 * per-tag content lists. saveState writes each piece into a Bundle under fixed keys, and
 * restoreState reads the same keys back, so the two must change together. The per-tag arrays stay
 * null until ensureTagCapacity allocates them. The remaining methods launch other screens,
 * external apps or web pages through the owning activity, and stretch a TabLayout's tabs.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import jp.velberia.fitness.fitness.ui.AboutActivity;
import jp.velberia.fitness.fitness.ui.CoinDetailActivity;
import jp.velberia.fitness.fitness.ui.EditProfileActivity;
import jp.velberia.fitness.fitness.ui.MyListActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;
import jp.velberia.fitness.fitness.ui.WebPageActivity;

public class MomentPageState {

    public static Lock lock = new ReentrantLock();

    public StartActivity activity;
    public BaseApplication app;

    /**
     * Set to true by restoreState together with hasLoadedCourses, hasTagState and
     * hasReminderState; reset clears all four, and nothing else in this class changes them.
     */
    public boolean hasRestoredState = false;

    public int workoutFlag = 0;
    public int todayStep = 0;
    public int totalTime1 = 0;
    public int totalTime2 = 0;
    public int todayTime1 = 0;
    public int todayTime2 = 0;
    public int calorie1 = 0;
    public int calorie2 = 0;

    /**
     * The setters and restoreState replace these lists, but reset clears them in place, so a list
     * handed to a setter is emptied by a later reset.
     */
    public ArrayList likeCourses = new ArrayList();
    public ArrayList recommendCourses = new ArrayList();
    public ArrayList workoutBanners = new ArrayList();
    public BannerItem event = new BannerItem();

    /**
     * Null until set or restored, and reset returns it to null.
     */
    public RankingCourse[] rankingCourses;

    public boolean hasLoadedCourses = false;
    public RunningData runSetting = new RunningData();

    public boolean pendingUpdate = false;

    /**
     * Two-entry arrays indexed by momentTab; restoreState replaces them outright with the arrays
     * that were saved.
     */
    public boolean momentFooters[] = { false, false, };
    public int offsets[] = { 0, 0, };
    public int momentPositions[] = { 0, 0, };
    public int momentOffsets[] = { 0, 0, };
    public int momentTab = 0;

    public ArrayList userInfo = new ArrayList();

    public int completeOffset = 0;
    public boolean completeShowFooter = false;

    /**
     * Parallel arrays indexed by tag, all null until ensureTagCapacity allocates them with one
     * shared length; a null contentOffsets is the test for that.
     */
    public ArrayList[] banners;
    public ArrayList[] contents;
    public ArrayList[] mediaBlocks;
    public int[] contentOffsets;
    public boolean[] footerShown;

    public boolean hasTagState = false;
    public int currentTag = 0;

    public boolean hasReminderState = false;
    public ArrayList reminders = new ArrayList();
    /**
     * Maps a course id to its course item; putting the same id again replaces the earlier item.
     */
    public SparseArray reminderCourses = new SparseArray();

    /**
     * The cast throws ClassCastException if the activity's application is not a BaseApplication.
     */
    public MomentPageState(StartActivity sa) {
        activity = sa;
        app = (BaseApplication)activity.getApplication();
    }

    /**
     * A null banner is ignored and the previous event kept, so this setter never makes event null.
     */
    public void setEvent(final BannerItem eve) {
        if (null == eve) {
            return;
        }

        event = eve;
    }
    public BannerItem getEvent() { return event; }
    public void setRankingCourses(RankingCourse[] rankingCourses) { this.rankingCourses = rankingCourses; }
    public RankingCourse[] getRankingCourses() { return rankingCourses; }
    public void setRecommendCourses(ArrayList recommend) { recommendCourses = recommend; }
    public ArrayList getRecommendCourses() { return recommendCourses; }
    public void setLikeCourses(ArrayList like) { likeCourses = like; }
    public ArrayList getLikeCourses() { return likeCourses; }

    public void setReminders(ArrayList l) { reminders = l; }
    public ArrayList<Reminder> getReminders() { return reminders; }
    /**
     * Keyed by course id, so a second call with the same cid overwrites the first item.
     */
    public void putReminderCourse(int cid, CourseItem p2) {
        reminderCourses.put(cid, p2);
    }
    public SparseArray getReminderCourses() { return reminderCourses; }

    public void setCalorie1(int calorie1) {
        this.calorie1 = calorie1;
    }
    public void setCalorie2(int calorie2) {
        this.calorie2 = calorie2;
    }
    public void setTotalTime1(int totalTime1) {
        this.totalTime1 = totalTime1;
    }
    public void setTotalTime2(int totalTime2) {
        this.totalTime2 = totalTime2;
    }
    public void setTodayTime1(int todayTime1) {
        this.todayTime1 = todayTime1;
    }
    public void setTodayTime2(int todayTime2) {
        this.todayTime2 = todayTime2;
    }
    public void setTodayStep(int todayStep) {
        this.todayStep = todayStep;
    }

    public void setWorkoutBanners(ArrayList banners) {
        workoutBanners = banners;
    }

    public ArrayList getWorkoutBanners() {
        return workoutBanners;
    }

    public void setRunSetting(final RunningData runSetting) {
        this.runSetting = runSetting;
    }

    /**
     * Reads back the keys written by saveState, and sets all four state flags to true first. Each
     * list key is read only when its paired size key is non-zero, so an empty saved list leaves
     * the current field as it is. For example, like_courses_size 0 keeps the existing likeCourses,
     * while size 3 replaces it with the saved list. Int and boolean keys that are missing from the
     * bundle read as 0 or false.
     */
    public void restoreState(final Bundle saved) {
        hasRestoredState = true;
        hasLoadedCourses = true;
        hasTagState = true;
        hasReminderState = true;

        workoutFlag = saved.getInt("workout_flag");

        totalTime1 = saved.getInt("total_time1");
        todayTime1 = saved.getInt("today_time1");
        totalTime2 = saved.getInt("total_time2");
        todayTime2 = saved.getInt("today_time2");
        todayStep = saved.getInt("today_step");
        calorie1 = saved.getInt("calorie1");
        calorie2 = saved.getInt("calorie2");

        int size = saved.getInt("like_courses_size");
        if (size != 0) {
            likeCourses = saved.getParcelableArrayList("like_courses");
        }
        size = saved.getInt("recommend_courses_size");
        if (size != 0) {
            recommendCourses = saved.getParcelableArrayList("recommend_courses");
        }
        size = saved.getInt("workout_banners_size");
        if (size != 0) {
            workoutBanners = saved.getParcelableArrayList("workout_banners");
        }

        // Unlike setEvent, this stores null when the key is absent; run_setting below behaves the
        // same way.
        event = saved.getParcelable("event");

        // The array comes back typed as Parcelable[], so each element is cast into a newly
        // allocated RankingCourse array. Without the key, rankingCourses keeps its current value.
        Parcelable[] rankingCourses = saved.getParcelableArray("ranking_courses");
        if (null != rankingCourses) {
            this.rankingCourses = new RankingCourse[rankingCourses.length];
            for (int i = 0; i != rankingCourses.length; i++) {
                this.rankingCourses[i] = (RankingCourse) rankingCourses[i];
            }
        }

        runSetting = saved.getParcelable("run_setting");

        momentTab = saved.getInt("moment_tab");
        momentFooters = saved.getBooleanArray("moment_footers");
        offsets = saved.getIntArray("offsets");
        momentPositions = saved.getIntArray("moment_positions");
        momentOffsets = saved.getIntArray("moment_offsets");

        size = saved.getInt("user_info_size");
        if (size != 0) {
            userInfo = saved.getParcelableArrayList("user_info");
        }

        completeOffset = saved.getInt("complete_offset");
        completeShowFooter = saved.getBoolean("complete_show_footer");

        // Only the current tag's offset, footer flag and lists were saved. ensureTagCapacity sizes
        // the arrays to tag_size, and every other tag restarts with empty lists, offset 0 and no
        // footer. For example, tag_size 4 and current_tag 2 gives four entries with only index 2
        // filled.
        int tagSize = saved.getInt("tag_size");
        if (tagSize != 0) {
            ensureTagCapacity(tagSize);
            currentTag = saved.getInt("current_tag");
            contentOffsets[currentTag] = saved.getInt("content_offset");
            footerShown[currentTag] = saved.getBoolean("show_footer");
        }

        // saveState writes these size keys only when the per-tag arrays exist, which is also when
        // it writes tag_size, so the arrays allocated above are in place here.
        size = saved.getInt("contents_size");
        if (size != 0) {
            contents[currentTag] = saved.getParcelableArrayList("contents");
        }

        size = saved.getInt("banners_size");
        if (size != 0) {
            banners[currentTag] = saved.getParcelableArrayList("banners");
        }

        size = saved.getInt("media_blocks_size");
        if (size != 0) {
            mediaBlocks[currentTag] = saved.getParcelableArrayList("media_blocks");
        }

        size = saved.getInt("reminders_size");
        if (size != 0) {
            reminders = saved.getParcelableArrayList("reminders");
        }

        size = saved.getInt("reminder_courses_size");
        if (size != 0) {
            reminderCourses = saved.getSparseParcelableArray("reminder_courses");
        }
    }

    /**
     * Returns every field to its starting value, but keeps the list objects and array lengths and
     * clears them in place. The per-tag arrays stay allocated with empty lists, so tag accessors
     * keep working after reset.
     */
    public void reset() {
        workoutFlag = 0;

        todayStep = 0;
        totalTime1 = 0;
        totalTime2 = 0;
        todayTime1 = 0;
        todayTime2 = 0;
        calorie1 = 0;
        calorie2 = 0;

        likeCourses.clear();
        recommendCourses.clear();
        workoutBanners.clear();
        event = new BannerItem();

        rankingCourses = null;

        runSetting = new RunningData();

        // A null contentOffsets means the per-tag arrays were never allocated, so the loop is
        // skipped.
        if (null != contentOffsets) {
            for (int i = 0; i != contentOffsets.length; i++) {
                contents[i].clear();
                mediaBlocks[i].clear();
                banners[i].clear();
                contentOffsets[i] = 0;
                footerShown[i] = false;
            }
        }

        reminders.clear();
        reminderCourses.clear();

        hasRestoredState = false;
        hasLoadedCourses = false;
        hasTagState = false;
        hasReminderState = false;

        currentTag = 0;
        momentTab = 0;
        // Only indexes 0 and 1 are reset, matching the two entries these arrays start with.
        momentFooters[0] = false;
        momentFooters[1] = false;
        offsets[0] = 0;
        offsets[1] = 0;
        momentPositions[0] = 0;
        momentPositions[1] = 0;
        momentOffsets[0] = 0;
        momentOffsets[1] = 0;

        userInfo.clear();

        completeOffset = 0;
        completeShowFooter = false;
    }

    /**
     * Zeroes the scroll offsets and positions for each moment tab and selects tab 0, but leaves
     * momentFooters alone. The loop runs to offsets.length and also indexes momentOffsets and
     * momentPositions, so both must be at least as long as offsets.
     */
    public void resetMoment() {
        for (int i = 0; i != offsets.length; i++) {
            offsets[i] = 0;
            momentOffsets[i] = 0;
            momentPositions[i] = 0;
        }
        momentTab = 0;
    }

    /**
     * Passes straight to the owning activity, which performs the tab switch.
     */
    public void selectTab(final int pos) {
        activity.selectTab(pos);
    }

    /**
     * True once ensureTagCapacity has allocated the per-tag arrays; callers can test this before
     * using any tag accessor.
     */
    public boolean hasContentOffsets() {
        return contentOffsets != null;
    }

    public void setMomentFooter(int tag, boolean flag) {
        momentFooters[tag] = flag;
    }

    public boolean isMomentFooter(int tag) {
        return momentFooters[tag];
    }

    /**
     * The current-tab accessors below read or write the entry at momentTab, so each needs
     * momentTab inside the array bounds (0 or 1 as initialized); setMomentTab does no range check.
     */
    public boolean isCurrentMomentFooter() {
        return momentFooters[momentTab];
    }

    public void setCurrentMomentOffset(int offset) {
        momentOffsets[momentTab] = offset;
    }

    public int getCurrentMomentOffset() {
        return momentOffsets[momentTab];
    }

    public void setMomentTab(int tab) {
        momentTab = tab;
    }

    public int getMomentTab() {
        return momentTab;
    }

    public void setOffset(int tag, int off) {
        offsets[tag] = off;
    }

    public void setCurrentOffset(int off) {
        offsets[momentTab] = off;
    }

    public int getOffset(int tag) {
        return offsets[tag];
    }

    public int getCurrentOffset() {
        return offsets[momentTab];
    }

    public int getCurrentMomentPosition() {
        return momentPositions[momentTab];
    }

    public void setCurrentMomentPosition(int pos) {
        momentPositions[momentTab] = pos;
    }

    public int getTotalTime1() {
        return totalTime1;
    }

    public int getCalorie1() {
        return calorie1;
    }

    public int getTodayTime1() {
        return todayTime1;
    }

    public int getTotalTime2() {
        return totalTime2;
    }

    public int getCalorie2() {
        return calorie2;
    }

    public int getTodayTime2() {
        return todayTime2;
    }

    public int getTodayStep() {
        return todayStep;
    }

    public RunningData getRunSetting() {
        return runSetting;
    }

    public void setUserInfo(ArrayList info) {
        userInfo = info;
    }

    public ArrayList getUserInfo() {
        return userInfo;
    }

    public void setCompleteOffset(int offset) {
        completeOffset = offset;
    }

    public int getCompleteOffset() {
        return completeOffset;
    }

    public void setCompleteShowFooter(boolean show) {
        completeShowFooter = show;
    }

    public boolean isCompleteShowFooter() {
        return completeShowFooter;
    }

    /**
     * Tag-indexed accessors need ensureTagCapacity to have run first, or the arrays are null, and
     * tag must be below the size passed to it.
     */
    public void setBanners(final ArrayList banners, int tag) {
        this.banners[tag] = banners;
    }

    public ArrayList getBanners(int tag) {
        return banners[tag];
    }

    public void setContents(final ArrayList contents, int tag) {
        this.contents[tag] = contents;
    }

    public ArrayList getContents(int tag) {
        return contents[tag];
    }

    public ArrayList getMediaBlocks(int tag) {
        return mediaBlocks[tag];
    }

    public void setFooterShown(boolean shown, int tag) {
        footerShown[tag] = shown;
    }

    public boolean isFooterShown(int tag) {
        return footerShown[tag];
    }

    /**
     * Not checked against the tag array size; saveState later indexes every per-tag array with
     * this value.
     */
    public void setCurrentTag(int tag) {
        this.currentTag = tag;
    }

    /**
     * Allocates all five per-tag arrays together and fills them with empty lists, zero offsets and
     * false flags, but only when none exist yet or the size changes. For example, calling it with
     * 3 twice keeps the data from the first call, while calling it with 3 and then 4 discards all
     * stored tag data.
     */
    public void ensureTagCapacity(int size) {
        if (null == contentOffsets || size != contentOffsets.length) {
            banners = new ArrayList[size];
            contents = new ArrayList[size];
            mediaBlocks = new ArrayList[size];
            contentOffsets = new int[size];
            footerShown = new boolean[size];

            for (int i = 0; i != size; i++) {
                banners[i] = new ArrayList();
                contents[i] = new ArrayList();
                mediaBlocks[i] = new ArrayList();
                contentOffsets[i] = 0;
                footerShown[i] = false;
            }
        }
    }

    public int getCurrentTag() {
        return currentTag;
    }

    public void setContentOffset(int offset, int tag) {
        contentOffsets[tag] = offset;
    }

    public int getContentOffset(int tag) {
        return contentOffsets[tag];
    }

    /**
     * Each list is written with a size key, and the list itself only when it is non-empty;
     * restoreState uses the size to decide whether to read the list. For example, three like
     * courses write like_courses_size 3 plus like_courses, while none writes only a size of 0.
     */
    public void saveState(final Bundle bundle) {
        bundle.putInt("workout_flag", workoutFlag);

        bundle.putInt("total_time1", totalTime1);
        bundle.putInt("today_time1", todayTime1);
        bundle.putInt("total_time2", totalTime2);
        bundle.putInt("today_time2", todayTime2);
        bundle.putInt("today_step", todayStep);
        bundle.putInt("calorie1", calorie1);
        bundle.putInt("calorie2", calorie2);

        int size = likeCourses.size();
        bundle.putInt("like_courses_size", size);
        if (0 != size) {
            bundle.putParcelableArrayList("like_courses", likeCourses);
        }
        size = recommendCourses.size();
        bundle.putInt("recommend_courses_size", size);
        if (0 != size) {
            bundle.putParcelableArrayList("recommend_courses", recommendCourses);
        }
        size = workoutBanners.size();
        bundle.putInt("workout_banners_size", size);
        if (0 != size) {
            bundle.putParcelableArrayList("workout_banners", workoutBanners);
        }

        bundle.putParcelable("event", event);

        // Written even when null; restoreState then reads a null array and keeps its own value.
        bundle.putParcelableArray("ranking_courses", rankingCourses);
        bundle.putParcelable("run_setting", runSetting);

        bundle.putInt("moment_tab", momentTab);

        bundle.putBooleanArray("moment_footers", momentFooters);
        bundle.putIntArray("offsets", offsets);
        bundle.putIntArray("moment_positions", momentPositions);
        bundle.putIntArray("moment_offsets", momentOffsets);

        size = userInfo.size();
        bundle.putInt("user_info_size", size);
        if (0 != size) {
            bundle.putParcelableArrayList("user_info", userInfo);
        }

        bundle.putInt("complete_offset", completeOffset);
        bundle.putBoolean("complete_show_footer", completeShowFooter);

        // Per-tag data is saved only for currentTag, along with the total tag count so that
        // restoreState can rebuild arrays of the same length.
        if (null != contentOffsets) {
            bundle.putInt("tag_size", contentOffsets.length);

            bundle.putInt("current_tag", currentTag);
            bundle.putInt("content_offset", contentOffsets[currentTag]);
        }

        if (null != footerShown) {
            bundle.putBoolean("show_footer", footerShown[currentTag]);
        }

        if (null != contents) {
            size = contents[currentTag].size();
            bundle.putInt("contents_size", size);
            if (size != 0) {
                bundle.putParcelableArrayList("contents", contents[currentTag]);
            }
        }

        if (null != banners) {
            size = banners[currentTag].size();
            bundle.putInt("banners_size", size);
            if (size != 0) {
                bundle.putParcelableArrayList("banners", banners[currentTag]);
            }
        }

        if (null != mediaBlocks) {
            size = mediaBlocks[currentTag].size();
            bundle.putInt("media_blocks_size", size);
            if (size != 0) {
                bundle.putParcelableArrayList("media_blocks", mediaBlocks[currentTag]);
            }
        }

        size = reminders.size();
        bundle.putInt("reminders_size", size);
        if (0 != size) {
            bundle.putParcelableArrayList("reminders", reminders);
        }

        // putSparseParcelableArray keeps the SparseArray keys, so course ids survive the round
        // trip through the bundle.
        size = reminderCourses.size();
        bundle.putInt("reminder_courses_size", size);
        if (size != 0) {
            bundle.putSparseParcelableArray("reminder_courses", reminderCourses);
        }
    }

    /**
     * Each open method builds an explicit Intent for one screen of this app and starts it from the
     * stored activity.
     */
    public void openCoinDetail() {
        Intent intent = new Intent(activity, CoinDetailActivity.class);
        activity.startActivity(intent);
    }

    public void openAbout() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    public void openMyList() {
        Intent intent = new Intent(activity, MyListActivity.class);
        activity.startActivity(intent);
    }

    public void openEditProfile() {
        Intent intent = new Intent(activity, EditProfileActivity.class);
        activity.startActivity(intent);
    }

    public void openUserEntry() {
        Intent intent = new Intent(activity, UserEntryActivity.class);
        intent.putExtra("str_type", 1);
        activity.startActivity(intent);
    }

    /**
     * Opens the FAQ in the app's web page screen, passing the page URL and a set_title flag as
     * extras.
     */
    public void openFaq() {
        Intent intent = new Intent(activity, WebPageActivity.class);
        intent.putExtra("page_id", 100);
        intent.putExtra("customized_url", "https://www.app.example/faq/");
        intent.putExtra("set_title", true);
        activity.startActivity(intent);
    }

    /**
     * Resolution is limited to the package jp.velberia.fitness.fitness. Any failure, such as no
     * matching activity, is printed and otherwise ignored.
     */
    public void openUrl(final String uri) {
        try {
            Uri myUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
            intent.setPackage("jp.velberia.fitness.fitness");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether the Facebook app is installed: if it is, the page opens in the app, otherwise
     * in a browser. If starting the chosen intent finds no activity, it retries with the web page,
     * and a failure of that retry is not caught.
     */
    public void openFacebook() {
        Intent intent;
        try {
            activity
                    .getPackageManager()
                    .getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/1234567890"));
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/exampleapp/"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent in2 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/exampleapp/"));
            activity.startActivity(in2);
        }
    }

    /**
     * Uses the same two-step fallback as openFacebook, with the Twitter app or its web profile.
     */
    public void openTwitter() {
        Intent intent;
        try {
            activity
                    .getPackageManager()
                    .getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=exampleapp"));
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/exampleapp/"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent in2 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/exampleapp/"));
            activity.startActivity(in2);
        }
    }

    /**
     * Uses the same two-step fallback as openFacebook, with the Instagram app or its web profile.
     */
    public void openInstagram() {
        Intent intent;
        try {
            activity
                    .getPackageManager()
                    .getPackageInfo("com.instagram.android", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("instagram://user?username=exampleapp"));
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/exampleapp/"));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent in2 = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/exampleapp/"));
            activity.startActivity(in2);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits handlers to email apps; the address, subject and
     * chooser title come from string resources.
     */
    public void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", activity.getString(R.string.feedback_email), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_email_title));
        activity.startActivity(Intent
                .createChooser(intent, activity.getString(R.string.feedback_email_caption)));
    }

    /**
     * Tries the Play Store app first, limited to its package and pointed at this app's own package
     * name. Any exception, such as the store app being absent, falls back to the web listing in a
     * browser, and that second start is not caught.
     */
    public void openStoreListing() {
        String packageName = activity.getPackageName();
        try {
            Uri url = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            String uri = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(intent);
        }
    }

    // Reaches the tab strip through reflection so that every tab gets an equal share of the width.
    public void stretchTabs(TabLayout tabLayout) {
        // getDeclaredField looks only at the exact runtime class, so for a TabLayout subclass, or
        // a class without this field, the method prints the stack trace and returns without
        // changes.
        Field mTabStrip = null;
        Class cls = tabLayout.getClass();
        try {
            mTabStrip = cls.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (mTabStrip == null) {
            return;
        }
        mTabStrip.setAccessible(true);
        LinearLayout mTabStripLayout = null;
        try {
            mTabStripLayout = (LinearLayout) mTabStrip.get(tabLayout);
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
        if (mTabStripLayout != null) {
            final int count = mTabStripLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                final View tabView = mTabStripLayout.getChildAt(i);
                tabView.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 makes the strip's LinearLayout divide its width equally
                // after the 3-pixel margins on each side. For example, four tabs on a 400-pixel
                // strip get (400 - 4 × 6) / 4 = 94 pixels each.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                params.leftMargin = 3; //unit pixel
                params.rightMargin = 3; //unit pixel
                tabView.setLayoutParams(params);
                tabView.invalidate();
            }
        }
    }
}
