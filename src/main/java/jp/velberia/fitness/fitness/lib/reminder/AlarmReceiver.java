/*
 * Turns scheduled alarm broadcasts into notifications. onReceive reads the request_code and
 * is_deep extras and takes one of three paths. A code of 0 rebuilds alarms from the stored
 * reminders. A deep message posts a fixed text and re-arms alarms. Any other code is treated as a
 * reminder slot, which posts a course notification only when the current minute matches the
 * reminder's notice time. Each path that notifies goes through showNotification, which uses the
 * request code as both the notification id and the PendingIntent request code.
 */
package jp.velberia.fitness.fitness.lib.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;

import unnamed.ColorRes;
import unnamed.CourseItem;
import unnamed.DatabaseManager;
import unnamed.DrawableRes;
import unnamed.LayoutRes;
import unnamed.Reminder;
import unnamed.ReminderManager;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Returns without posting when the notification service is unavailable. Because notifyId is
     * also the PendingIntent request code, alarms with different codes keep their own
     * PendingIntent and extras. FLAG_UPDATE_CURRENT lets a repeat of the same code replace the
     * earlier extras.
     */
    public final void showNotification(Context context, String message, Intent intent, int notifyId, boolean isDeep) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, notifyId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Channels exist only from API 26. Deep messages and reminders use separate channel ids,
        // and each id must match the one passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    isDeep ? "channel_deep" : "channel_reminder",
                    context.getString(StringResourceIds.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.enableLights(true);
            channel.setLightColor(context.getColor(ColorRes.colorPrimary));
            channel.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds: wait 1 s, vibrate 1 s,
            // wait 1 s.
            channel.setVibrationPattern(new long[]{1000, 1000, 1000});
            notificationManager.createNotificationChannel(channel);
        }

        // The message goes both into the custom layout's text view and into the standard content
        // text.
        RemoteViews contentView = new RemoteViews(context.getPackageName(), LayoutRes.notification_view);
        contentView.setTextViewText(ViewIds.notification_text, message);
        Notification notification = new NotificationCompat.Builder(context, isDeep ? "channel_deep" : "channel_reminder")
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentTitle(context.getString(StringResourceIds.app_name))
                .setContentText(message)
                .setSmallIcon(DrawableRes.f_logo)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 1000, 1000})
                .setContentIntent(pendingIntent)
                .setContent(contentView)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notifyId, notification);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final DatabaseManager databaseManager = DatabaseManager.getInstance(context);
        final ReminderManager reminderManager = ReminderManager.getInstance(context);
        // A missing extra reads as 0, so it takes the rebuild path below.
        final int requestCode = intent.getIntExtra("request_code", 0);

        // Code 0 re-reads all reminders and re-arms their alarms. The database work runs on the
        // shared executor rather than on the thread calling onReceive.
        if (requestCode == 0) {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    reminderManager.refreshAlarms(databaseManager.getAllReminders());
                    reminderManager.resetAlarms(0);
                }
            });
            return;
        }

        boolean isDeepMessage = intent.getBooleanExtra("is_deep", false);

        if (isDeepMessage) {
            // Deep messages use fixed codes. Code 2 opens the user entry screen and code 3 the
            // start screen, each tagged with notification_event and a notification_type for the
            // opened activity to read.
            switch (requestCode) {
                case 2:
                {
                    String messageStr = context.getString(StringResourceIds.notification_2);
                    Intent intent1 = new Intent();
                    intent1.setClass(context, UserEntryActivity.class);
                    intent1.putExtra("str_type", 1);
                    intent1.putExtra("notification_event", true);
                    intent1.putExtra("notification_type", 14);
                    showNotification(context, messageStr, intent1, requestCode, true);
                }
                break;

                case 3:
                {
                    String messageStr = context.getString(StringResourceIds.notification_3);
                    Intent intent1 = new Intent();
                    intent1.setClass(context, StartActivity.class);
                    intent1.putExtra("notification_event", true);
                    intent1.putExtra("notification_type", 15);
                    showNotification(context, messageStr, intent1, requestCode, true);
                }
                break;

                // Any other deep code still posts, with an empty message and an intent naming no
                // target activity.
                default:
                {
                    String messageStr = "";
                    Intent intent1 = new Intent();
                    showNotification(context, messageStr, intent1, requestCode, true);
                }
            }
            // After any deep message, resetAlarms(0) runs off the calling thread.
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    reminderManager.resetAlarms(0);
                }
            });
            return;
        }

        // request code = reminder id * 10 + 0..6
        Reminder reminder = databaseManager.getReminderById(requestCode / 10);
        // Integer division drops the slot digit, so code 123 looks up reminder 12. When the
        // reminder should be skipped, all seven slot codes, 120 to 126 in that example, are
        // cancelled. If no reminder is stored, only the code that fired is cancelled.
        if (reminderManager.shouldSkip(reminder)) {
            if (reminder != null) {
                for (int i = 0; i != 7; ++i) {
                    reminderManager.cancelAlarm((int) reminder.id * 10 + i);
                }
            } else {
                reminderManager.cancelAlarm(requestCode);
            }
            return;
        }

        // now first holds the firing moment. It is then reused to break down the shifted notice
        // time, and finally the reminder time itself.
        java.util.Calendar now = java.util.Calendar.getInstance();
        int curHour = now.get(Calendar.HOUR_OF_DAY);
        int curMinute = now.get(Calendar.MINUTE);

        // The alarm counts only if the current hour and minute equal the reminder time minus
        // noticeTime minutes. For example, 07:30 with a 15-minute offset fires at 07:15. Any other
        // minute returns silently.
        now.setTimeInMillis(((long) reminder.time) * 1000L - reminder.noticeTime * 60 * 1000);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        // Reset to the unshifted reminder time, so the message below shows the start time, e.g.
        // 07:30 rather than the 07:15 notice moment.
        now.setTimeInMillis(((long) reminder.time) * 1000L);
        if (curHour != hour || curMinute != minute) {
            return;
        }

        // The generic text stays when the course is not found. Otherwise it becomes the start time
        // plus the course name, e.g. "07:30~ Stretch". Only the first id of the comma-separated
        // courseIds is used, so "5,8" looks up course 5.
        String messageStr = context.getString(StringResourceIds.reminder_reminder_local_notification_msg);
        CourseItem courseItem = databaseManager.getCourseDetail(
                Long.parseLong(reminder.courseIds.split(",", 0)[0]));
        Intent intent1 = new Intent(context, CourseDetailActivity.class);
        if (courseItem != null) {
            messageStr = String.format("%02d:%02d~ ", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE))
                    + courseItem.name;
            intent1.putExtra("course_id", courseItem.id);
            intent1.putExtra("course_name", courseItem.name);
            intent1.putExtra("from_reminder", true);
        }

        // Reminders post on the reminder channel with requestCode as the notification id, so each
        // slot keeps its own notification.
        showNotification(context, messageStr, intent1, requestCode, false);
    }
}
