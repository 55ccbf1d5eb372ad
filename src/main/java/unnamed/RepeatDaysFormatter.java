/*
 * Turns the seven-bit day mask of a RepeatDays into display text built from Android string
 * resources, looked up through the stored Context. Three exact masks map to one summary string
 * each. Any other mask lists each set day from Sunday to Saturday, in short or full form.
 */
package unnamed;

import android.content.Context;

import jp.velberia.fitness.fitness.R;

public class RepeatDaysFormatter {

    /**
     * Used only for getString lookups, so it must be set before either format method is called.
     */
    public Context context;

    public RepeatDaysFormatter(Context context) {
        this.context = context;
    }

    public String formatRepeatDays(RepeatDays schedule) {
        // Uses the short day names by passing checked as true.
        return formatRepeatDays(schedule, true);
    }

    // days is a bit mask with Sunday in bit 0 up to Saturday in bit 6
    public String formatRepeatDays(RepeatDays schedule, boolean checked) {
        String repeatDaysString = "";
        // Only exact masks match here: 0x7f is all seven bits, 0x3e is bits 1 to 5 (Monday to
        // Friday) and 0x41 is bits 0 and 6 (Sunday and Saturday). Example: 0x3f (Sunday to Friday)
        // falls through to the per-day list.
        if (schedule.days == 0x7f) {
            repeatDaysString += context.getString(R.string.reminder_all_day);
            return repeatDaysString;
        }
        if (schedule.days == 0x3e) {
            repeatDaysString += context.getString(R.string.reminder_workday);
            return repeatDaysString;
        }
        if (schedule.days == 0x41) {
            repeatDaysString += context.getString(R.string.reminder_holiday);
            return repeatDaysString;
        }
        // Each set bit adds its name followed by a space, so any non-empty result ends with a
        // space. Mask 0 yields an empty string, and bits above 6 are ignored. Example: 0x05 with
        // checked true gives the Sunday and Tuesday short names, each followed by a space.
        if ((schedule.days & 0x01) != 0) {
            // checked selects the short day resource; otherwise the full day name is used.
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_sun);
            } else {
                repeatDaysString += context.getString(R.string.reminder_sunday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x02) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_mon);
            } else {
                repeatDaysString += context.getString(R.string.reminder_monday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x04) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_tue);
            } else {
                repeatDaysString += context.getString(R.string.reminder_tuesday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x08) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_wed);
            } else {
                repeatDaysString += context.getString(R.string.reminder_wednesday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x10) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_thu);
            } else {
                repeatDaysString += context.getString(R.string.reminder_thursday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x20) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_fri);
            } else {
                repeatDaysString += context.getString(R.string.reminder_friday);
            }
            repeatDaysString += " ";
        }
        if ((schedule.days & 0x40) != 0) {
            if (checked) {
                repeatDaysString += context.getString(R.string.reminder_sat);
            } else {
                repeatDaysString += context.getString(R.string.reminder_saturday);
            }
            repeatDaysString += " ";
        }
        return repeatDaysString;
    }
}
