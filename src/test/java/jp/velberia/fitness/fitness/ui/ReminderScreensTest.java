/*
 * Exercises reminder scheduling from the screens down to the alarms. storeReminder writes
 * reminders straight into app().dataStore. The tests then either drive the list, category, course,
 * edit and confirm activities, or call AlarmReceiver.onReceive and ReminderManager directly, and
 * read back scheduled alarms and posted notifications through Robolectric shadows. Each weekly
 * alarm's request code is the reminder id times ten plus a day index, 0 for Sunday to 6 for
 * Saturday; nudge alarms use negative codes. Background work on BaseApplication.executor is waited
 * out with drain before anything it writes is asserted.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.MainActivity;
import jp.velberia.fitness.fitness.lib.reminder.AlarmReceiver;
import unnamed.RepeatDays;
import unnamed.Reminder;
import unnamed.RepeatDaysFormatter;
import unnamed.ViewIds;

/**
 * Reminder jobs: the list, the add flow (category, course, configure, confirm, save), edit, delete,
 * the repeat-days label, and the alarms AlarmReceiver turns into notifications. Catalogue: the
 * replacement server's seed (category 1 "Strength" holds course 1 "Morning Basics").
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderScreensTest extends AppTestBase {
    /**
     * The action that scheduled alarm intents carry, and that the tests put on the intents they
     * build for AlarmReceiver.
     */
    private static final String ACTION = "jp.velberia.fitness.fitness.DISPLAY_NOTIFICATION";

    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Each of six rounds waits up to 5 s for an empty task on the executor, sleeps 50 ms, then
     * idles the main looper. Callbacks that queue further work are picked up by a later round.
     */
    private static void drain() throws Exception {
        for (int i = 0; i < 6; i++) {
            BaseApplication.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(android.content.Context.ALARM_SERVICE));
    }

    /** Request code of each scheduled alarm. */
    private static List<Integer> alarmCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // Reads the request code from each alarm's PendingIntent: id times ten plus a day
            // index, or a negative nudge code.
            codes.add(shadowOf(alarm.operation).getRequestCode());
        }
        return codes;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(int code) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == code) {
                return alarm;
            }
        }
        // Failing with the codes that are present shows what was scheduled in place of the missing
        // slot.
        throw new AssertionError("no alarm " + code + " in " + alarmCodes());
    }

    /** A stored reminder of course 1 on the given days at hh:mm, running from yesterday for a year. */
    private static Reminder storeReminder(long weeks, int hour, int minute, int lead, boolean active) {
        Reminder reminder = new Reminder();
        Calendar calendar = Calendar.getInstance();
        // The date part is a fixed day in 1970, and month 1 is February because Calendar months
        // start at 0. The milliseconds left over from getInstance are dropped by the division to
        // seconds.
        calendar.set(1970, 1, 1, hour, minute, 0);
        reminder.time = calendar.getTimeInMillis() / 1000;
        // weeks is a day bitmask with bit 0 for Sunday: 0x02 is Monday, 0x0a is Monday and
        // Wednesday, and 0x7f is every day.
        reminder.weeks = weeks;
        // noticeTime is the lead in minutes: a 07:30 reminder with a lead of 30 gets its alarm at
        // 07:00.
        reminder.noticeTime = lead;
        reminder.active = active;
        reminder.courseIds = "1";
        // The window starts a day back and ends a year ahead, so today falls inside it.
        reminder.startDate = System.currentTimeMillis() / 1000 - 86400;
        reminder.endDate = System.currentTimeMillis() / 1000 + 365 * 86400;
        // Upper case and 36 characters, the same form the add flow is checked to store.
        reminder.uuid = java.util.UUID.randomUUID().toString().toUpperCase();
        assertTrue(app().dataStore.insertReminder(reminder));
        return reminder;
    }

    private static RecyclerView.ViewHolder laidOutHolder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without measure and layout the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void clickPositive(android.app.Dialog dialog) {
        // TimePickerDialog is a platform AlertDialog while the app's dialogs are AndroidX ones, so
        // both lookups are needed. Idling the looper then runs the click's callbacks.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that id, which the cancel tests assert.
        return shadowOf(manager).getNotification(id);
    }

    private static Intent tapTarget(Notification notification) {
        // The saved intent of the content PendingIntent shows which screen a tap on the
        // notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void listShowsRemindersWithTheirCourses() throws Exception {
        // The catalogue is loaded before the list opens; the course title checked below is course
        // 1's name from it.
        assertEquals(1, app().serverApi.getCategories().code);
        storeReminder(0x02, 7, 30, 10, true);
        ActivityController<ReminderListActivity> screen = Robolectric.buildActivity(ReminderListActivity.class,
                new Intent(app(), ReminderListActivity.class)).setup();
        drain();
        assertEquals(1, screen.get().reminderAdapter.getItemCount());
        RecyclerView.ViewHolder holder = laidOutHolder(screen.get().findViewById(ViewIds.listview_reminder_list), 0);
        assertEquals("Morning Basics", ((TextView) holder.itemView.findViewById(ViewIds.course_title)).getText().toString());
        // The time cell shows the start as HH:mm followed by a tilde.
        assertEquals("07:30~", ((TextView) holder.itemView.findViewById(ViewIds.timezone_view)).getText().toString());
        // Turned: the recreated list shows the course again.
        screen.recreate();
        drain();
        // The holder is looked up again in the recreated activity's list, since the old views went
        // with the old activity.
        holder = laidOutHolder(screen.get().findViewById(ViewIds.listview_reminder_list), 0);
        assertEquals("Morning Basics", ((TextView) holder.itemView.findViewById(ViewIds.course_title)).getText().toString());
    }

    @Test
    public void addingPicksCategoryAndCourseThenSavesWithWeeklyAlarms() throws Exception {
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class,
                new Intent(app(), ReminderListActivity.class)).setup().get();
        drain();
        // The add button starts category selection with a plain start, while the later steps start
        // for a result.
        list.findViewById(ViewIds.reminder).performClick();
        Intent toCategory = shadowOf(list).getNextStartedActivity();
        assertEquals(ReminderSelectCategoryActivity.class.getName(), toCategory.getComponent().getClassName());

        // categories from the server (those with courses: Strength and Cardio)
        ReminderSelectCategoryActivity category = Robolectric.buildActivity(ReminderSelectCategoryActivity.class, toCategory).setup().get();
        drain();
        assertEquals(2, category.categoryAdapter.getItemCount());
        RecyclerView.ViewHolder categoryRow = laidOutHolder(category.findViewById(ViewIds.rv_category_list), 0);
        categoryRow.itemView.findViewById(ViewIds.cv_category).performClick();
        Intent toCourse = shadowOf(category).getNextStartedActivityForResult().intent;
        assertEquals(ReminderSelectCourseActivity.class.getName(), toCourse.getComponent().getClassName());
        // A new reminder travels with reminder_id -1 and the chosen category's id, 1.
        assertEquals(1L, toCourse.getLongExtra("category_id", -1));
        assertEquals(-1L, toCourse.getLongExtra("reminder_id", 0));

        // the category's courses from the server, then the first one
        ReminderSelectCourseActivity course = Robolectric.buildActivity(ReminderSelectCourseActivity.class, toCourse).setup().get();
        drain();
        course.onCourseClick(0);
        Intent toEdit = shadowOf(course).getNextStartedActivityForResult().intent;
        assertEquals(ReminderEditActivity.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(1L, toEdit.getLongExtra("course_id", -1));

        // configure: Monday and Wednesday, 07:30, 30 minutes ahead; the dates stay as the screen opens
        ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class, toEdit).setup().get();
        drain();
        assertNotNull(edit.course);
        // Monday and Wednesday set bits 1 and 3, giving weeks 0x0a.
        edit.findViewById(ViewIds.reminder_button_mon).performClick();
        edit.findViewById(ViewIds.reminder_button_wed).performClick();
        edit.findViewById(ViewIds.linearlayout_time_of_day).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 30);
        clickPositive(timePicker);
        edit.findViewById(ViewIds.reminder_notice_relativeLayout).performClick();
        AlertDialog leadDialog = edit.dialogs.dialog;
        // Position 4 of the lead list is the 30-minute choice, as the noticeTime check below
        // confirms.
        leadDialog.getListView().performItemClick(null, 4, 4);
        clickPositive(leadDialog);
        assertEquals(30, edit.reminder.noticeTime);
        assertEquals("07:30", edit.views.timeOfDayText.getText().toString());
        // beside it, its label
        assertEquals("Time", ((TextView) ((ViewGroup) edit.findViewById(ViewIds.linearlayout_time_of_day)).getChildAt(0)).getText().toString());

        edit.findViewById(ViewIds.reminder_add_confirm).performClick();
        Intent toAdd = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ReminderAddActivity.class.getName(), toAdd.getComponent().getClassName());

        // confirm and save
        ReminderAddActivity add = Robolectric.buildActivity(ReminderAddActivity.class, toAdd).setup().get();
        add.findViewById(ViewIds.reminder_add_confirm).performClick();
        drain();
        // Confirming saves and finishes once background work is drained, leaving exactly one
        // stored reminder for course 1.
        assertTrue(add.isFinishing());
        ArrayList<Reminder> stored = app().dataStore.getAllReminders();
        assertEquals(1, stored.size());
        Reminder saved = stored.get(0);
        assertEquals("1", saved.courseIds);
        assertEquals(0x0a, saved.weeks);
        assertEquals(saved.uuid.toUpperCase(), saved.uuid);
        assertEquals(36, saved.uuid.length());

        List<Integer> codes = alarmCodes();
        assertEquals(2, codes.size());
        // For reminder id 4 the codes are 41 for Monday and 43 for Wednesday.
        assertTrue(codes.contains((int) saved.id * 10 + 1));
        assertTrue(codes.contains((int) saved.id * 10 + 3));
        ShadowAlarmManager.ScheduledAlarm monday = alarm((int) saved.id * 10 + 1);
        // Each slot repeats every seven days, 604,800,000 ms, and fires at 07:00: the 07:30 start
        // less the 30-minute lead.
        assertEquals(7L * 24 * 3600 * 1000, monday.interval);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(monday.triggerAtTime);
        assertEquals(Calendar.MONDAY, trigger.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        Intent sent = shadowOf(monday.operation).getSavedIntent();
        assertEquals(ACTION, sent.getAction());
        // The same request code is copied into the intent's request_code extra.
        assertEquals((int) saved.id * 10 + 1, sent.getIntExtra("request_code", 0));
    }

    @Test
    public void confirmingWithNoDayIsRefused() throws Exception {
        ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class,
                new Intent(app(), ReminderEditActivity.class).putExtra("course_id", 1L)).setup().get();
        edit.findViewById(ViewIds.reminder_add_confirm).performClick();
        // With no day selected, confirming starts nothing and shows the select-day message in a
        // dialog.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
        assertTrue(edit.dialogs.dialog.isShowing());
        assertEquals(edit.getString(jp.velberia.fitness.fitness.R.string.reminder_select_day_of_week),
                ((TextView) edit.dialogs.dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void editingSavesByUuidAndMovesTheAlarms() throws Exception {
        assertEquals(1, app().serverApi.getCategories().code);
        // Stored inactive with only Monday set, so the edit below changes both the switch and the
        // days.
        Reminder reminder = storeReminder(0x02, 7, 30, 10, false);
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class,
                new Intent(app(), ReminderListActivity.class)).setup().get();
        drain();
        RecyclerView.ViewHolder holder = laidOutHolder(list.findViewById(ViewIds.listview_reminder_list), 0);
        holder.itemView.findViewById(ViewIds.card_view).performClick();
        Intent toEdit = shadowOf(list).getNextStartedActivity();
        // Tapping a card opens the editor in edit mode with the reminder's course.
        assertTrue(toEdit.getBooleanExtra("is_edit_mode", false));
        assertEquals(1L, toEdit.getLongExtra("course_id", -1));

        ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class, toEdit).setup().get();
        drain();
        Switch active = edit.findViewById(ViewIds.reminder_active_switch);
        assertFalse(active.isChecked());
        active.performClick();
        edit.findViewById(ViewIds.reminder_button_wed).performClick();
        // In edit mode, back press is what saves. After draining, the screen finishes, and the row
        // found by uuid is active with weeks 0x0a.
        edit.onBackPressed();
        drain();
        assertTrue(edit.isFinishing());

        Reminder saved = app().dataStore.getReminderByUuid(reminder.uuid);
        assertTrue(saved.active);
        assertEquals(0x0a, saved.weeks);
        List<Integer> codes = alarmCodes();
        // Turning the reminder on schedules its Monday and Wednesday slots, the same two codes a
        // new reminder gets.
        assertEquals(2, codes.size());
        assertTrue(codes.contains((int) reminder.id * 10 + 1));
        assertTrue(codes.contains((int) reminder.id * 10 + 3));
    }

    @Test
    public void deletingAfterConfirmationSoftDeletesAndItsAlarmCancelsItself() throws Exception {
        Reminder reminder = storeReminder(0x02, 7, 30, 10, true);
        // Alarms are set directly through ReminderManager. The Monday slot's intent is kept so it
        // can be fired after the delete.
        unnamed.ReminderManager.getInstance(app()).refreshAlarms(app().dataStore.getAllReminders());
        Intent sent = shadowOf(alarm((int) reminder.id * 10 + 1).operation).getSavedIntent();

        ReminderEditActivity edit = Robolectric.buildActivity(ReminderEditActivity.class,
                new Intent(app(), ReminderEditActivity.class).putExtra("course_id", 1L)
                        .putExtra("reminder", reminder).putExtra("is_edit_mode", true)).setup().get();
        edit.findViewById(ViewIds.reminder_delete).performClick();
        // Pressing delete only opens a confirmation; the row stays until the positive button is
        // clicked.
        assertEquals(1, app().dataStore.getAllReminders().size());
        clickPositive(edit.dialogs.dialog);
        drain();
        assertTrue(edit.isFinishing());
        // Deletion is a flag: the row still loads by id with deleted set, while getAllReminders
        // leaves it out.
        assertTrue(app().dataStore.getReminderById(reminder.id).deleted);
        assertEquals(0, app().dataStore.getAllReminders().size());

        // the deleted reminder's alarm, when it fires, cancels its slots and shows nothing
        new AlarmReceiver().onReceive(app(), sent);
        assertTrue(alarmCodes().isEmpty());
        assertNull(notification((int) reminder.id * 10 + 1));
    }

    @Test
    public void repeatDaysLabel() {
        RepeatDaysFormatter formatter = new RepeatDaysFormatter(app());
        // With bit 0 for Sunday and bit 6 for Saturday, 0x7f is every day, 0x3e is Monday to
        // Friday and 0x41 is Saturday and Sunday, each with its own label.
        assertEquals(app().getString(jp.velberia.fitness.fitness.R.string.reminder_all_day), formatter.formatRepeatDays(new RepeatDays(0x7f)));
        assertEquals(app().getString(jp.velberia.fitness.fitness.R.string.reminder_workday), formatter.formatRepeatDays(new RepeatDays(0x3e)));
        assertEquals(app().getString(jp.velberia.fitness.fitness.R.string.reminder_holiday), formatter.formatRepeatDays(new RepeatDays(0x41)));
        // Other masks list the day names in order, each followed by a space; 0x05 is Sunday and
        // Tuesday.
        assertEquals(app().getString(jp.velberia.fitness.fitness.R.string.reminder_sun) + " "
                + app().getString(jp.velberia.fitness.fitness.R.string.reminder_tue) + " ", formatter.formatRepeatDays(new RepeatDays(0x05)));
        // Passing false switches to the full day-name strings, here for Monday and Saturday from
        // mask 0x42.
        assertEquals(app().getString(jp.velberia.fitness.fitness.R.string.reminder_monday) + " "
                + app().getString(jp.velberia.fitness.fitness.R.string.reminder_saturday) + " ", formatter.formatRepeatDays(new RepeatDays(0x42), false));
    }

    @Test
    public void requestCodeZeroOnlyReschedules() throws Exception {
        Reminder reminder = storeReminder(0x7f, 7, 30, 10, true);
        // The intent has no request_code extra, so the receiver handles it as code 0: it
        // reschedules and posts nothing.
        new AlarmReceiver().onReceive(app(), new Intent(ACTION).setClass(app(), AlarmReceiver.class));
        drain();
        // the seven weekly slots, and the never-trained nudge (resetAlarms(0))
        List<Integer> codes = alarmCodes();
        // Eight alarms: id*10+0 to id*10+6 for the every-day mask, plus the -3 nudge.
        assertEquals(8, codes.size());
        for (int day = 0; day != 7; day++) {
            assertTrue(codes.contains((int) reminder.id * 10 + day));
        }
        assertTrue(codes.contains(-3));
        NotificationManager manager = (NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void reminderAlarmAtItsMinutePostsTheWorkoutNotification() throws Exception {
        // Course 1's details are loaded before the alarm fires; the notification text below names
        // the course.
        assertEquals(1, app().serverApi.getCourseDetail(1L).code);
        // not across a minute's end
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) {
            Thread.sleep(500);
        }
        // The reminder starts 15 minutes from now with a 15-minute lead, so its notice minute is
        // the current one; at 09:10 it is stored as 09:25.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 15);
        Reminder reminder = storeReminder(0x7f, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 15, true);
        // Today's slot: DAY_OF_WEEK minus 1 maps Sunday to 0, matching the weekly codes.
        int code = (int) reminder.id * 10 + Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        new AlarmReceiver().onReceive(app(), new Intent(ACTION).setClass(app(), AlarmReceiver.class).putExtra("request_code", code));

        Notification notification = notification(code);
        assertNotNull(notification);
        // The text is the start time and course title on the reminder channel, and a tap opens
        // course 1's detail marked as coming from a reminder.
        assertEquals(String.format("%02d:%02d~ Morning Basics", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel_reminder", notification.getChannelId());
        Intent tap = tapTarget(notification);
        assertEquals(CourseDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1L, tap.getLongExtra("course_id", -1));
        assertTrue(tap.getBooleanExtra("from_reminder", false));
    }

    @Test
    public void disabledReminderAlarmCancelsItsSlots() throws Exception {
        Reminder reminder = storeReminder(0x7f, 7, 30, 10, true);
        unnamed.ReminderManager.getInstance(app()).refreshAlarms(app().dataStore.getAllReminders());
        // Seven slots for the every-day mask.
        assertEquals(7, alarmCodes().size());
        reminder.active = false;
        assertTrue(app().dataStore.updateReminder(reminder));
        // The reminder is switched off only in storage. Firing its Tuesday slot (+2) then cancels
        // all seven slots and posts no notification.
        new AlarmReceiver().onReceive(app(), shadowOf(alarm((int) reminder.id * 10 + 2).operation).getSavedIntent());
        assertTrue(alarmCodes().isEmpty());
        assertNull(notification((int) reminder.id * 10 + 2));
    }

    @Test
    public void signedOutNudgeAlarmPostsTheLoginNotification() throws Exception {
        // signed out ten days ago, never trained: both one-shot nudges are set
        app().preferences.setFirstStartTimestamp(System.currentTimeMillis() - 4L * 86400 * 1000);
        app().preferences.setLogoutTimestamp(System.currentTimeMillis() - 10L * 86400 * 1000);
        // No scheduling call is made here: the two preference setters alone leave alarms -2 and -3
        // scheduled. The -2 alarm is in the future at 20:00, and the -3 one at half past the hour.
        ShadowAlarmManager.ScheduledAlarm loginNudge = alarm(-2);
        assertTrue(loginNudge.triggerAtTime > System.currentTimeMillis());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(loginNudge.triggerAtTime);
        assertEquals(20, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));
        trigger.setTimeInMillis(alarm(-3).triggerAtTime);
        assertEquals(30, trigger.get(Calendar.MINUTE));

        // the alarm's own intent reaches the receiver
        new AlarmReceiver().onReceive(app(), shadowOf(loginNudge.operation).getSavedIntent());
        // Code -2 posts notification 2 on the deep channel. Its tap opens the user entry screen
        // with str_type 1 and notification type 14.
        Notification notification = notification(2);
        assertEquals("channel_deep", notification.getChannelId());
        Intent tap = tapTarget(notification);
        assertEquals(UserEntryActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("str_type", 0));
        assertEquals(14, tap.getIntExtra("notification_type", 0));
    }

    @Test
    public void mainActivityStartSetsAlarmsThatReachTheReceiver() throws Exception {
        Reminder reminder = storeReminder(0x02, 7, 30, 10, true);
        app().preferences.setFirstStartTimestamp(System.currentTimeMillis() - 4L * 86400 * 1000);
        // Starting MainActivity, with a stored Monday reminder and a first start four days back,
        // sets the reminder's Monday slot and the -3 nudge.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        drain();
        for (int code : new int[]{(int) reminder.id * 10 + 1, -3}) {
            Intent sent = shadowOf(alarm(code).operation).getSavedIntent();
            assertEquals(ACTION, sent.getAction());
            // Each alarm intent resolves to exactly one receiver in the package, AlarmReceiver.
            List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(sent, 0);
            assertEquals(1, receivers.size());
            assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
        }
        // the never-trained nudge, sent as the alarm sends it, opens the start screen
        alarm(-3).operation.send();
        ShadowLooper.idleMainLooper();
        Intent tap = tapTarget(notification(3));
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(15, tap.getIntExtra("notification_type", 0));
    }
}
