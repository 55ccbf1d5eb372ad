/*
 * Schedules and cancels reminder notifications through the system alarm service, with every alarm
 * aimed at the same receiver and broadcast action. One-off alarms from scheduleAlarm use the
 * negated index as request code. Weekly reminders get one repeating alarm per selected weekday,
 * coded as id times ten plus day. The cancel methods rebuild those same pending intents so they
 * match. calcNextTrigger computes back-off times for the one-off reminders, and resetAlarms ties
 * them to stored app state. Two helpers run course lookups on the shared executor and report back
 * through a Handler.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.reminder.AlarmReceiver;

public class ReminderManager {
    public static ReminderManager instance;
    public Context context;

    public ReminderManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The instance is created lazily, so only the first caller's application context is kept and
     * later context arguments are ignored.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new ReminderManager(context);
        return instance;
    }

    /**
     * A timestamp that is not in the future schedules nothing.
     */
    public final void scheduleAlarm(long timestamp, int index) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            if (timestamp > System.currentTimeMillis()) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                intent.putExtra("request_code", index);
                intent.putExtra("is_deep", true);
                intent.setAction("jp.velberia.fitness.fitness.DISPLAY_NOTIFICATION");
                // The request code is -index while the extra holds +index, so cancelAlarm(-3)
                // matches the alarm from scheduleAlarm(..., 3): pending intent matching compares
                // request code, component and action, not extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -index, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
            }
        }
    }

    public final void scheduleWeeklyAlarms(ArrayList<Reminder> reminders) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        for (Reminder reminder : reminders) {
            if (shouldSkip(reminder)) {
                continue;
            } else {
                Calendar calendar = Calendar.getInstance();
                // reminder.time is in seconds, and only its local hour and minute are used.
                calendar.setTimeInMillis(1000L * reminder.time);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Start from today's midnight and walk seven consecutive days, so each weekday is
                // visited exactly once.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                for (int i = 0; i != 7; ++i) {
                    // The Calendar day, Sunday 1 to Saturday 7, becomes bit 0 to 6 of the weeks
                    // mask.
                    int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    if ((reminder.weeks & (1L << day)) != 0) {
                        Intent intent = new Intent(context, AlarmReceiver.class);
                        // For example, reminder id 5 on a Monday (day 1) gets request code 51, the
                        // same code cancelAll rebuilds.
                        intent.putExtra("request_code", (int) reminder.id * 10 + day);
                        intent.setAction("jp.velberia.fitness.fitness.DISPLAY_NOTIFICATION");
                        // The trigger is midnight plus hour and minute, minus noticeTime minutes,
                        // repeating every seven days; for example, 07:30 with noticeTime 10 fires
                        // at 07:20.
                        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis() + 1000L * (hour * 60 * 60 + minute * 60) - 1000L * (60L * reminder.noticeTime),
                                1000L * 60 * 60 * 24 * 7,
                                PendingIntent.getBroadcast(context, (int) reminder.id * 10 + day, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    calendar.add(Calendar.DATE, +1);
                }
            }
        }
    }

    /**
     * Returns now when the last trigger is not in the past, and returns the last trigger unchanged
     * for any index other than 2 or 3.
     */
    public final long calcNextTrigger(int index, long lastTriggerTimestamp) {
        Calendar calNow = Calendar.getInstance();
        long now = calNow.getTimeInMillis();
        if (lastTriggerTimestamp >= now) {
            return now;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastTriggerTimestamp);
        if (index == 3) {
            long timestamp = 0;
            boolean weekend = false;
            long threeDays = 1000L * 60 * 60 * 24 * 3;
            timestamp = calendar.getTimeInMillis();
            calendar.setTimeInMillis(now);
            // The hour of the base time depends on whether today, not the last trigger day, is a
            // weekend: 8:30 on weekends and 20:30 on weekdays.
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                weekend = true;
            }
            calendar.setTimeInMillis(timestamp);
            calendar.set(Calendar.HOUR_OF_DAY, weekend ? 8 : 20);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            timestamp = calendar.getTimeInMillis();
            // Double the gap on each step until the trigger lies ahead of now
            for (int i = 1; ; i *= 2) {
                // Cumulative offsets are 3, 9, 21, 45 days and so on; for example, a Monday
                // trigger checked Thursday at 21:00 skips Thursday 20:30 and lands on the next
                // Wednesday.
                timestamp += i * threeDays;
                if (timestamp >= now) {
                    break;
                }
            }
            calendar.setTimeInMillis(timestamp);
            // The hour is chosen again for the day actually reached, so a Saturday result fires at
            // 8:30.
            weekend = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
            calendar.set(Calendar.HOUR_OF_DAY, weekend ? 8 : 20);
            calendar.set(Calendar.MINUTE, 30);
            calendar.set(Calendar.SECOND, 0);
        } else if (index == 2) {
            long week = 1000L * 60 * 60 * 24 * 7;
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long timestamp = calendar.getTimeInMillis();
            // Week steps double in the same way (1, 3, 7 weeks and so on), stopping once the day
            // after the candidate is at or past now.
            for (int i = 1; ; i *= 2) {
                timestamp += i * week;
                if (timestamp + 1000L * 60 * 60 * 24 >= now) {
                    break;
                }
            }
            calendar.setTimeInMillis(timestamp);
            // The result is the day after the chosen week mark at 20:00, which keeps it at or
            // after now.
            calendar.add(Calendar.DATE, +1);
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        long timestamp = calendar.getTimeInMillis();
        Logger.debug("ReminderManager", "#calTimestamp index: " + index + ", date: " + timestamp);
        return timestamp;
    }

    public void cancelAlarm(int index) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("request_code", index);
            intent.setAction("jp.velberia.fitness.fitness.DISPLAY_NOTIFICATION");
            // Rebuilds the pending intent with the same request code and action, then cancels both
            // the alarm and the pending intent itself.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    public final void cancelAll(ArrayList<Reminder> reminders) {
        for (Reminder reminder : reminders) {
            // All seven weekday codes are cancelled whatever the mask holds, so days removed from
            // a reminder are cleared as well.
            for (int i = 0; i != 7; ++i) {
                cancelAlarm((int) reminder.id * 10 + i);
            }
        }
    }

    // Index 0 resets both the index 3 and the index 2 reminder
    public void resetAlarms(int index) {
        // The cast relies on the stored application context being BaseApplication.
        BaseApplication app = (BaseApplication) context;
        if (app.preferences.isReminderDisabled()) {
            return;
        }
        if (index == 0 || index == 3) {
            // The old alarm is cancelled before the conditions are checked, so it is removed even
            // when nothing new is scheduled.
            cancelAlarm(-3);
            // Index 3 is rescheduled only while this user has no exercise records, counting from
            // the first start timestamp.
            if (app.dataStore.countExerciseRecords(app.userProfile.userId) == 0) {
                scheduleAlarm(calcNextTrigger(3, app.preferences.getFirstStartTimestamp()), 3);
            }
        }
        if (index == 0 || index == 2) {
            cancelAlarm(-2);
            // Index 2 is rescheduled only for userId -1 with a nonzero logout timestamp.
            if (app.userProfile.userId == -1) {
                long timestamp = app.preferences.getLogoutTimestamp();
                if (timestamp != 0) {
                    scheduleAlarm(calcNextTrigger(2, timestamp), 2);
                }
            }
        }
    }

    /**
     * Runs the database read off the caller's thread; what 0 carries the course under "course",
     * what 3 means not found, and courseId -1 sends nothing.
     */
    public void loadCourse(final Handler handler, final long courseId) {
        if (courseId == -1) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                DatabaseManager db = DatabaseManager.getInstance(context);
                Course course = db.getCourseDetail(courseId);
                if (course != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("course", course);
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    public void requestCourseStatus(final Handler handler, final long courseId) {
        // Without network nothing is posted, so the handler cannot tell this case apart from a
        // code of 1.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                MomentApi api = MomentApi.getInstance(context);
                ApiResult ret = api.getCourseDetail(courseId);
                // Only a result code other than 1 is reported, as what 4 with the code in arg1 and
                // the data in obj.
                if (ret.code != 1) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.arg1 = ret.code;
                    msg.obj = ret.data;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void refreshAlarms(final ArrayList<Reminder> reminders) {
        if (reminders == null) {
            return;
        }
        // Cancelling first clears weekdays that are no longer selected before the current set is
        // scheduled again.
        cancelAll(reminders);
        scheduleWeeklyAlarms(reminders);
    }

    /**
     * startDate and endDate are compared in seconds, and a weekday mask of 0 means no days.
     */
    public boolean shouldSkip(Reminder reminder) {
        return reminder == null || !reminder.active || reminder.deleted
                || reminder.startDate > System.currentTimeMillis() / 1000 || reminder.endDate < System.currentTimeMillis() / 1000
                || reminder.weeks == 0;
    }
}
