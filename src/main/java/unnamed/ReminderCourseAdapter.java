/*
 * Shows reminder cards in a RecyclerView, each one joined to the course that courseMap stores
 * under the reminder's courseIds key. onCreateViewHolder inflates a card and the holder caches its
 * views and the week-day text size. onBindViewHolder first fills the reminder's date, time, repeat
 * days, notice and status, and then fills the course title, image, plan label and tags only if a
 * course is found. Clicking a card opens either the workout plan or the reminder editor.
 * setReminders and setCourses only swap references and never call notifyDataSetChanged, so a
 * refresh has to be triggered separately.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.ReminderEditActivity;
import jp.velberia.fitness.fitness.ui.WorkoutPlanActivity;

public class ReminderCourseAdapter extends RecyclerView.Adapter {
    public HashMap courseMap;

    public boolean readOnly;
    public ArrayList<Reminder> reminders;
    public Context context;
    public SimpleDateFormat dateFormat;

    /**
     * In single-reminder mode the map holds just this reminder's course, keyed by the same
     * courseIds that onBindViewHolder and onClick later look up.
     */
    public ReminderCourseAdapter(Reminder reminder, CourseItem courseItem, Context context, boolean readOnly) {
        this.courseMap = new HashMap();
        courseMap.put(reminder.courseIds, courseItem);
        this.context = context;
        reminders = new ArrayList<>();
        reminders.add(reminder);
        this.readOnly = readOnly;
        // The pattern gives a four-digit year, then a two-digit month and day separated by
        // slashes, in the default locale and time zone.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Starts with an empty list, so getItemCount returns 0 until setReminders is called.
     */
    public ReminderCourseAdapter(HashMap courseMap, Context context, boolean readOnly) {
        this.context = context;
        this.courseMap = courseMap;
        reminders = new ArrayList<>();
        this.readOnly = readOnly;
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    public void setCourses(HashMap courseMap) {
        this.courseMap = courseMap;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear at the next
     * bind.
     */
    public void setReminders(ArrayList<Reminder> reminders) {
        this.reminders = reminders;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReminderViewHolder reminderViewHolder = (ReminderViewHolder) holder;
        Reminder reminder = reminders.get(position);
        // startDate is in seconds. It is widened to long before multiplying by 1000, since a
        // current epoch second count times 1000 would overflow an int.
        reminderViewHolder.startDayView.setText(dateFormat.format((long)reminder.startDate * 1000L));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long)reminder.time * 1000L);
        // The time is read in the device's default time zone and shown as zero-padded hour and
        // minute with a trailing "~", so 7:05 becomes "07:05~".
        reminderViewHolder.timezoneView.setText(String.format("%02d:%02d~", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        RepeatDaysFormatter formatter = new RepeatDaysFormatter(context);
        reminderViewHolder.weekDayView.setText(formatter.formatRepeatDays(new RepeatDays((int) reminder.weeks)));
        // Text longer than 16 characters shrinks to size 9. Shorter text goes back to the holder's
        // original pixel size, because a recycled holder would otherwise keep the shrunken size.
        if (reminderViewHolder.weekDayView.getText().length() > 16) {
            reminderViewHolder.weekDayView.setTextSize(9);
        } else {
            reminderViewHolder.weekDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reminderViewHolder.weekDayTextSize);
        }

        // A noticeTime of zero shows the scheduled-time text, and any other value is passed into
        // the minutes-ago string.
        reminderViewHolder.noticeView.setText(reminder.noticeTime == 0 ? context.getString(StringResourceIds.reminder_scheduled_time) : context.getString(StringResourceIds.reminder_minutes_ago, reminder.noticeTime));

        reminderViewHolder.activeButton.setVisibility(readOnly ? View.GONE: View.VISIBLE);
        // An active reminder whose end has not passed gets the normal background. A reminder whose
        // end has passed gets orange whether or not it is active. An inactive reminder that hasn't
        // ended yet gets gray. endDate is compared in seconds.
        if (reminder.active && reminder.endDate >= System.currentTimeMillis() / 1000) {
            reminderViewHolder.activeButton.setBackground(context.getResources().getDrawable(DrawableIds.reminder_day_background));
        } else if (reminder.endDate < System.currentTimeMillis()  / 1000){
            reminderViewHolder.activeButton.setBackground(context.getResources().getDrawable(DrawableIds.reminder_day_background_orange));
        } else {
            reminderViewHolder.activeButton.setBackground(context.getResources().getDrawable(DrawableIds.reminder_day_background_gray));
        }

        // Without a course map or a matching entry, the course views are cleared and only the
        // reminder fields above are bound.
        if (this.courseMap.size() == 0) {
            clearCourseViews(reminderViewHolder);
            return;
        }

        CourseItem courseItem = (CourseItem) courseMap.get(reminder.courseIds);
        if (courseItem == null) {
            clearCourseViews(reminderViewHolder);
            return;
        }

        reminderViewHolder.titleView.setText(courseItem.name);
        reminderViewHolder.imageView.setAdjustViewBounds(true);
        // The plan label shows only when the course has a primary category name.
        if (!TextUtils.isEmpty(courseItem.primaryCategoryName)) {
            reminderViewHolder.planView.setVisibility(View.VISIBLE);
            // Reminders tied to a plan show the generic plan label, while others show the course's
            // own category name.
            if (reminder.groupId > 0) {
                // Each branch sets its own background, text color and text, so a recycled holder
                // never keeps the other branch's look.
                reminderViewHolder.planView.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary));
                reminderViewHolder.planView.setTextColor(context.getResources().getColor(ColorRes.white));
                reminderViewHolder.planView.setText(context.getString(StringResourceIds.workout_plan));
            } else {
                reminderViewHolder.planView.setBackground(context.getResources().getDrawable(DrawableIds.reminder_plan_selector));
                reminderViewHolder.planView.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                reminderViewHolder.planView.setText(courseItem.primaryCategoryName);
            }

        } else {
            reminderViewHolder.planView.setVisibility(View.GONE);
        }

        // Every bind replaces the course's DownloadItem. Its URL is the banner, its name is parsed
        // from that URL, and its local path is the image directory plus its full name.
        courseItem.download = new DownloadItem();
        courseItem.download.url = courseItem.banner;
        courseItem.download.parseNameFromUrl();

        courseItem.download.type = 3;
        courseItem.download.localPath = FileUtils.getImageDir() + courseItem.download.getFullName();

        // Casting the context to Activity means this adapter must be built with an Activity, or
        // binding a course row throws ClassCastException.
        ImageManager.loadTaskWithFlags((Activity) this.context, reminderViewHolder.imageView, courseItem.download, DrawableRes.default_image, 1);

        reminderViewHolder.tag1View.setText(context.getString(StringResourceIds.course_card_time, String.valueOf((int) Math.ceil(courseItem.firstSectionTime / 60))));
        reminderViewHolder.tag2View.setText(context.getString(StringResourceIds.course_card_calorie, String.valueOf(courseItem.firstSectionCalorie)));
        reminderViewHolder.tag3View.setText(courseItem.primaryCategoryName);
    }

    /**
     * Resets every course-related view so a recycled holder does not show the course from the row
     * it showed before.
     */
    private void clearCourseViews(ReminderViewHolder holder) {
        holder.titleView.setText("");
        holder.imageView.setImageResource(DrawableRes.default_image);
        holder.planView.setVisibility(View.GONE);
        holder.tag1View.setText("");
        holder.tag2View.setText("");
        holder.tag3View.setText("");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against the parent so its layout params apply, but it is not
        // attached, because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(this.context).inflate(LayoutRes.item_reminder_cource_detail, parent, false);
        return new ReminderViewHolder(view);
    }

    /**
     * An inner class, so onClick can read the adapter's current reminders, courseMap and context.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView imageView;
        public TextView tag1View;
        public TextView tag2View;
        public TextView tag3View;
        public TextView startDayView;
        public TextView timezoneView;
        public TextView weekDayView;
        public TextView noticeView;
        public TextView planView;
        public View activeButton;
        /**
         * The layout's original week-day text size in pixels, taken before any bind can shrink it.
         */
        private float weekDayTextSize;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            FCardView cardView = itemView.findViewById(ViewIds.card_view);
            titleView = itemView.findViewById(ViewIds.course_title);
            imageView = itemView.findViewById(ViewIds.course_image);
            tag1View = itemView.findViewById(ViewIds.tag1);
            tag2View = itemView.findViewById(ViewIds.tag2);
            tag3View = itemView.findViewById(ViewIds.tag3);

            startDayView = (TextView) itemView.findViewById(ViewIds.start_day_view);
            timezoneView = (TextView) itemView.findViewById(ViewIds.timezone_view);
            weekDayView = (TextView) itemView.findViewById(ViewIds.week_day_view);
            weekDayTextSize = weekDayView.getTextSize();
            noticeView = (TextView) itemView.findViewById(ViewIds.notice_view);

            planView = itemView.findViewById(ViewIds.course_plan);
            activeButton = itemView.findViewById(ViewIds.reminder_is_active_button);
            // Only the card itself is listened to, and onClick checks for its id before acting.
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            if (v.getId() == ViewIds.card_view) {
                Reminder reminder = reminders.get(getAdapterPosition());
                // Reminders that belong to a workout plan open the plan, others open the reminder editor.
                if (reminder.groupId > 0L) {
                    intent = new Intent(context, WorkoutPlanActivity.class);
                    intent.putExtra("str_plan_id", reminder.groupId);
                } else {
                    intent = new Intent(context, ReminderEditActivity.class);
                    // If the reminder's course is not in the map, the editor receives -1 as the
                    // course id.
                    if (courseMap.get(reminder.courseIds) == null) {
                        intent.putExtra("course_id", -1L);
                    } else {
                        intent.putExtra("course_id", ((CourseItem) courseMap.get(reminder.courseIds)).id);
                    }
                    // Putting the Reminder itself into the Intent requires Reminder to be
                    // Serializable or Parcelable.
                    intent.putExtra("reminder", reminder);
                    intent.putExtra("is_edit_mode", true);
                }


                // Starts the activity from the adapter's context, which binding already requires
                // to be an Activity.
                context.startActivity(intent);
            }
        }
    }
}
