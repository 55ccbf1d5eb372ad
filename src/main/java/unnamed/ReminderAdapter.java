/*
 * Drives a RecyclerView whose first row is a calendar header and whose other rows are the
 * reminders due on the selected day. The full reminder list, the course map and per-day stats
 * arrive through setters. updateReminders filters the list into dayReminders for the packed
 * yyyyMMdd selectedDate, and binding reads those fields. Date picks from CalendarPagerAdapter
 * arrive in onDateSelected, which refilters and then either rebinds or pages the calendar; pager
 * idle events and image-load callbacks rebind the whole list. Tapping a reminder card opens either
 * the reminder editor or a workout plan.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.ReminderEditActivity;
import jp.velberia.fitness.fitness.ui.WorkoutPlanActivity;

public class ReminderAdapter extends RecyclerView.Adapter implements CalendarView.OnDateSelectedListener,
        ImageManager.RefreshListener {
    public Context context;
    /**
     * Every reminder supplied by setReminders; only the subset copied into dayReminders is shown.
     */
    public ArrayList reminders;
    /**
     * Course lookup keyed by a reminder's courseIds and replaced wholesale by setCourses; values
     * are cast to CourseItem.
     */
    public HashMap courses;
    /**
     * Per-day DailyStats keyed by the packed yyyyMMdd date, so the header looks entries up with
     * selectedDate.
     */
    public SparseArray weights;
    /**
     * Components of selectedDate; month is 1-based, unlike Calendar.MONTH.
     */
    public int year;
    public int month;
    public int day;
    /**
     * Packed as year*10000 + month*100 + day, and compared in onDateSelected to skip repeat
     * selections.
     */
    public int selectedDate;
    /**
     * Reminders for the selected day, in the order they appear in reminders. Adapter position p
     * maps to index p - 1 because row 0 is the header. The field is final so updateReminders can
     * lock on it.
     */
    public final ArrayList dayReminders;
    /**
     * The header's calendar pager, set when the header holder is built; it is null before that,
     * which onDateSelected checks.
     */
    public ViewPager viewPager;

    /**
     * Holder for row 0: the month title, the selected-day line, that day's recorded stats and a
     * paged calendar whose date picks report back to this adapter.
     */
    public class CalendarHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ViewPager.OnPageChangeListener {
        public TextView titleView;
        public TextView timeView;
        public TextView recordTitleView;
        public TextView recordTimeView;
        public TextView recordCalorieView;
        public TextView recordWeightView;
        public TextView reminderTitleView;
        public View spaceView;
        public RelativeLayout recordTitleLayout;
        public RelativeLayout recordTimeLayout;
        public RelativeLayout recordCalorieLayout;
        public RelativeLayout recordWeightLayout;
        public ImageView imageLeftView;
        public ImageView imageRightView;
        public ViewPager calendarPager;
        public CalendarPagerAdapter calendarAdapter;

        public CalendarHeaderHolder(View view) {
            super(view);
            titleView = view.findViewById(ViewIds.calendar_title);
            timeView = view.findViewById(ViewIds.calendar_time);
            recordTitleView = view.findViewById(ViewIds.record_title);
            recordTimeView = view.findViewById(ViewIds.record_time);
            recordCalorieView = view.findViewById(ViewIds.record_calorie);
            recordWeightView = view.findViewById(ViewIds.record_weight);
            reminderTitleView = view.findViewById(ViewIds.reminder_title);
            spaceView = view.findViewById(ViewIds.space);
            recordTitleLayout = view.findViewById(ViewIds.record_title_layout);
            recordTimeLayout = view.findViewById(ViewIds.record_time_layout);
            recordCalorieLayout = view.findViewById(ViewIds.record_calorie_layout);
            recordWeightLayout = view.findViewById(ViewIds.record_weight_layout);
            imageLeftView = view.findViewById(ViewIds.image_left);
            imageRightView = view.findViewById(ViewIds.image_right);
            calendarPager = view.findViewById(ViewIds.calendar_pager);
            calendarPager.setOffscreenPageLimit(1);
            // Each header holder creates its own calendar adapter, starting the week on the day
            // from user preferences, and opens it at that adapter's current position.
            calendarAdapter = new CalendarPagerAdapter(context,
                    UserPreferences.getInstance(context).getCalendarWeekStart());
            calendarPager.setAdapter(calendarAdapter);
            calendarPager.setCurrentItem(calendarAdapter.getCurrentPosition());
            // Date taps in the calendar land in the outer adapter's onDateSelected.
            calendarAdapter.setOnDateSelectedListener(ReminderAdapter.this);
            calendarAdapter.notifyDataSetChanged();
            imageLeftView.setOnClickListener(this);
            imageRightView.setOnClickListener(this);
            calendarPager.setOnPageChangeListener(this);
            // Publishes the pager to the adapter so onDateSelected can move it when a tap asks for
            // the previous or next page.
            viewPager = calendarPager;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Each arrow button steps one page, clamped at the first and last page so
            // setCurrentItem is never given an out-of-range index.
            if (id == ViewIds.image_left) {
                if (calendarPager.getCurrentItem() != 0) {
                    calendarPager.setCurrentItem(calendarPager.getCurrentItem() - 1);
                }
            } else if (id == ViewIds.image_right) {
                if (calendarPager.getCurrentItem() != calendarAdapter.getCount() - 1) {
                    calendarPager.setCurrentItem(calendarPager.getCurrentItem() + 1);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // 0 is ViewPager's idle state. Once a swipe or a programmatic page change settles, the
            // whole list rebinds, which refreshes the header title from the new current page.
            if (state == 0) {
                ReminderAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page value is packed as yyyyMM
            int day = calendarAdapter.getYearMonth(position);
            // getYearMonth returns Y*100 + M. The remainder by 100 is the month, kept in date;
            // subtracting it and dividing by 100 leaves the year, kept in day. The title takes the
            // year first, then the month.
            int date = day % 100;
            day = (day - date) / 100;
            titleView.setText(context.getString(StringResourceIds.calendar_title, String.valueOf(day), String.valueOf(date)));
        }
    }

    /**
     * Holder for one reminder card; only the card view is clickable.
     */
    public class ReminderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleView;
        public TextView tagView1;
        public TextView tagView2;
        public TextView tagView3;
        public TextView startDayView;
        public TextView timezoneView;
        public TextView weekDayView;
        public TextView noticeView;
        public TextView coursePlanView;
        public View reminderActiveButton;
        private float weekDayTextSize;

        public ReminderHolder(View view) {
            super(view);
            FCardView cardView = view.findViewById(ViewIds.card_view);
            titleView = view.findViewById(ViewIds.course_title);
            imageView = view.findViewById(ViewIds.course_image);
            tagView1 = view.findViewById(ViewIds.tag1);
            tagView2 = view.findViewById(ViewIds.tag2);
            tagView3 = view.findViewById(ViewIds.tag3);
            startDayView = view.findViewById(ViewIds.start_day_view);
            timezoneView = view.findViewById(ViewIds.timezone_view);
            weekDayView = view.findViewById(ViewIds.week_day_view);
            noticeView = view.findViewById(ViewIds.notice_view);
            coursePlanView = view.findViewById(ViewIds.course_plan);
            reminderActiveButton = view.findViewById(ViewIds.reminder_is_active_button);
            // The layout's original size in pixels, captured once so a recycled holder can undo
            // the smaller size set for long weekday text.
            weekDayTextSize = weekDayView.getTextSize();
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.card_view) {
                // Position 0 is the calendar header
                int position = getAdapterPosition() - 1;
                if (position >= 0) {
                    Intent intent;
                    // A groupId of zero or less opens the reminder editor; a positive one opens the
                    // workout plan instead.
                    if (((Reminder) dayReminders.get(position)).groupId <= 0) {
                        intent = new Intent(context, ReminderEditActivity.class);
                        // A missing course sends -1 as course_id. The reminder itself is always
                        // passed as a Parcelable, with edit mode on.
                        if (courses.get(((Reminder) dayReminders.get(position)).courseIds) == null) {
                            intent.putExtra("course_id", -1L);
                        } else {
                            CourseItem courseItem = (CourseItem) courses.get(((Reminder) dayReminders.get(position)).courseIds);
                            Objects.requireNonNull(courseItem);
                            intent.putExtra("course_id", courseItem.id);
                        }
                        intent.putExtra("reminder", (Parcelable) dayReminders.get(position));
                        intent.putExtra("is_edit_mode", true);
                        context.startActivity(intent);
                    } else {
                        intent = new Intent(context, WorkoutPlanActivity.class);
                        // The plan screen receives only groupId, under str_plan_id.
                        intent.putExtra("str_plan_id", ((Reminder) dayReminders.get(position)).groupId);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Starts with empty collections and the date CalendarView reports as selected. reminders stays
     * empty until setReminders is called, so no reminder rows are listed before that.
     */
    public ReminderAdapter(Context context) {
        this.context = context;
        reminders = new ArrayList();
        courses = new HashMap();
        weights = new SparseArray();
        dayReminders = new ArrayList();
        // The selected date is packed as yyyyMMdd
        selectedDate = CalendarView.getSelectedDate();
        // Unpacking Y*10000 + M*100 + D: day = D, and (packed - D)/100 = Y*100 + M, whose
        // remainder by 100 is M. Subtracting M*100 and D leaves Y*10000, which divides down to Y.
        day = selectedDate % 100;
        month = ((selectedDate - day) / 100) % 100;
        year = ((selectedDate - (month * 100)) - day) / 10000;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the header (type 0) and every other row is a reminder (type 1), matching the
        // two layouts in onCreateViewHolder.
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new CalendarHeaderHolder(LayoutInflater.from(context)
                    .inflate(LayoutRes.item_calendar_header, parent, false));
        }
        return new ReminderHolder(LayoutInflater.from(context)
                .inflate(LayoutRes.item_reminder_cource_detail, parent, false));
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so the list is never empty, even on a day without
        // reminders.
        return dayReminders.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // The space view stays gone unless the day has no reminders.
        int visibility = View.GONE;
        if (viewHolder instanceof CalendarHeaderHolder) {
            CalendarHeaderHolder headerHolder = (CalendarHeaderHolder) viewHolder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                    headerHolder.calendarPager.getLayoutParams();
            // The pager height is recomputed from the screen width on every bind, using
            // CalendarView's height-for-width rule.
            layoutParams.height = CalendarView.heightForWidth(NetworkUtils.getScreenWidth(context));
            headerHolder.calendarPager.setLayoutParams(layoutParams);
            headerHolder.calendarAdapter.notifyDataSetChanged();
            // With no stats for the day, all four record rows are hidden.
            DailyStats stats = (DailyStats) weights.get(selectedDate);
            if (stats == null) {
                headerHolder.recordTitleLayout.setVisibility(View.GONE);
                headerHolder.recordTimeLayout.setVisibility(View.GONE);
                headerHolder.recordCalorieLayout.setVisibility(View.GONE);
                headerHolder.recordWeightLayout.setVisibility(View.GONE);
            } else {
                // The weight and workout rows are independent: a zero weight hides only the weight
                // row, and a zero totalTime hides the title, time and calorie rows together.
                if (stats.weight == 0.0f) {
                    headerHolder.recordWeightLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.recordWeightLayout.setVisibility(View.VISIBLE);
                    headerHolder.recordWeightView.setText(context.getString(StringResourceIds.weight_chart_kg,
                            String.valueOf(stats.weight)));
                }
                if (stats.totalTime == 0) {
                    headerHolder.recordTitleLayout.setVisibility(View.GONE);
                    headerHolder.recordTimeLayout.setVisibility(View.GONE);
                    headerHolder.recordCalorieLayout.setVisibility(View.GONE);
                } else {
                    headerHolder.recordTitleLayout.setVisibility(View.VISIBLE);
                    headerHolder.recordTimeLayout.setVisibility(View.VISIBLE);
                    headerHolder.recordCalorieLayout.setVisibility(View.VISIBLE);
                    headerHolder.recordTitleView.setText(stats.title);
                    headerHolder.recordTimeView.setText(NetworkUtils.formatElapsedTime(stats.totalTime));
                    headerHolder.recordCalorieView.setText(context.getString(StringResourceIds.course_card_calorie,
                            String.valueOf(stats.calorie)));
                }
            }
            // The month title follows the page currently shown, which can differ from the selected
            // date's month after swiping.
            int m = headerHolder.calendarAdapter.getMonthKey(headerHolder.calendarPager.getCurrentItem());
            headerHolder.titleView.setText(context.getString(StringResourceIds.calendar_title,
                    String.valueOf((m - (m % 100)) / 100), String.valueOf(m % 100)));
            // The time line uses the selected date: its month, its day and the localized weekday
            // name.
            headerHolder.timeView.setText(context
                    .getString(StringResourceIds.calendar_time, String.valueOf(month),
                            String.valueOf(day), getWeekdayName()));
            // 8 and 0 are View.GONE and View.VISIBLE. The reminders heading shows only when the
            // day has reminders, and the spacer below it shows only when the day has none.
            headerHolder.reminderTitleView.setVisibility(dayReminders.size() == 0 ? 8 : 0);
            View view = headerHolder.spaceView;
            if (dayReminders.size() == 0) {
                visibility = View.VISIBLE;
            }
            view.setVisibility(visibility);
        } else if (viewHolder instanceof ReminderHolder) {
            final ReminderHolder reminderHolder = (ReminderHolder) viewHolder;
            Reminder reminder = (Reminder) dayReminders.get(position - 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
            // startDate is stored in seconds; the formatter takes milliseconds.
            reminderHolder.startDayView.setText(format.format(reminder.startDate * 1000L));
            Calendar calendar = Calendar.getInstance();
            // time is also in seconds. Only the hour of day (field 11) and the minute (field 12)
            // are shown, in the device time zone, for example 07:05~.
            calendar.setTimeInMillis(reminder.time * 1000L);
            reminderHolder.timezoneView.setText(String.format("%02d:%02d~",
                    calendar.get(11), calendar.get(12)));
            RepeatDaysFormatter formatter = new RepeatDaysFormatter(context);
            // weeks is cast to int for RepeatDays, so only its low 32 bits reach the formatter.
            reminderHolder.weekDayView.setText(formatter.formatRepeatDays(new RepeatDays((int) reminder.weeks)));
            // Text longer than 16 characters drops to 9 sp. Otherwise the saved pixel size is
            // restored, which matters because holders are reused across rows.
            if (reminderHolder.weekDayView.getText().length() > 16) {
                reminderHolder.weekDayView.setTextSize(9.0f);
            } else {
                reminderHolder.weekDayView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reminderHolder.weekDayTextSize);
            }
            // A noticeTime of 0 selects the scheduled-time string; any other value is inserted
            // into the minutes string.
            reminderHolder.noticeView.setText(reminder.noticeTime == 0 ? context.getString(StringResourceIds.reminder_scheduled_time) : context
                    .getString(StringResourceIds.reminder_minutes_ago, reminder.noticeTime));
            reminderHolder.reminderActiveButton.setVisibility(View.VISIBLE);
            // Enabled and not past its end shows the normal background. Past endDate shows orange
            // whether or not it is enabled. Disabled but not ended shows gray.
            if (reminder.active && reminder.endDate >= System.currentTimeMillis() / 1000) {
                reminderHolder.reminderActiveButton.setBackground(context.getResources().
                        getDrawable(DrawableIds.reminder_day_background));
            } else if (reminder.endDate < System.currentTimeMillis() / 1000) {
                reminderHolder.reminderActiveButton.setBackground(context.getResources().
                        getDrawable(DrawableIds.reminder_day_background_orange));
            } else {
                reminderHolder.reminderActiveButton.setBackground(context.getResources().
                        getDrawable(DrawableIds.reminder_day_background_gray));
            }
            // Until courses are set, or when the course is unknown, title, plan, image and tags
            // are cleared for this row.
            if (courses.size() == 0) {
                clearCourseViews(reminderHolder);
                return;
            }
            CourseItem courseItem = (CourseItem) courses.get(reminder.courseIds);
            if (courseItem == null) {
                clearCourseViews(reminderHolder);
                return;
            }
            reminderHolder.titleView.setText(courseItem.name);
            reminderHolder.imageView.setAdjustViewBounds(true);
            if (TextUtils.isEmpty(courseItem.primaryCategoryName)) {
                reminderHolder.coursePlanView.setVisibility(View.GONE);
            } else {
                reminderHolder.coursePlanView.setVisibility(View.VISIBLE);
                // A reminder without a plan shows the course's category name. One tied to a plan shows
                // the fixed workout plan label on a filled background.
                if (reminder.groupId <= 0) {
                    reminderHolder.coursePlanView.setBackground(context.getResources()
                            .getDrawable(DrawableIds.reminder_plan_selector));
                    reminderHolder.coursePlanView.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                    reminderHolder.coursePlanView.setText(courseItem.primaryCategoryName);
                } else {
                    reminderHolder.coursePlanView.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary));
                    reminderHolder.coursePlanView.setTextColor(context.getResources().getColor(ColorRes.white));
                    reminderHolder.coursePlanView.setText(context.getString(StringResourceIds.workout_plan));
                }
            }
            // A fresh DownloadItem is built on every bind. Its url is the course banner and its
            // name is parsed from that url. Its local path is the image directory followed by that
            // full name.
            courseItem.download = new DownloadItem();
            courseItem.download.url = courseItem.banner;
            courseItem.download.parseNameFromUrl();
            courseItem.download.type = 3;
            DownloadItem downloadItem = courseItem.download;
            String savePath = FileUtils.getImageDir();
            StringBuilder sb = new StringBuilder();
            sb.append(savePath);
            sb.append(courseItem.download.getFullName());
            downloadItem.localPath = sb.toString();
            // Requires the context to be an Activity. The adapter itself is the refresh listener,
            // so a finished image load calls onImageRefreshed, which rebinds every row.
            ImageManager.loadTaskWithListener((Activity) context, reminderHolder.imageView,
                    courseItem.download, DrawableRes.default_image, 1, this);
            // The three tags show the first section's time divided by 60, its calories and the
            // category name.
            reminderHolder.tagView1.setText(context.getString(StringResourceIds.course_card_time,
                    String.valueOf((int) Math.ceil(courseItem.firstSectionTime / 60))));
            reminderHolder.tagView2.setText(context.getString(StringResourceIds.course_card_calorie,
                    String.valueOf(courseItem.firstSectionCalorie)));
            reminderHolder.tagView3.setText(courseItem.primaryCategoryName);
        }
    }

    /**
     * Resets the course-specific views so a recycled holder does not keep a previous row's course.
     */
    private void clearCourseViews(ReminderHolder holder) {
        holder.titleView.setText("");
        holder.imageView.setImageResource(DrawableRes.default_image);
        holder.coursePlanView.setVisibility(View.GONE);
        holder.tagView1.setText("");
        holder.tagView2.setText("");
        holder.tagView3.setText("");
    }

    /**
     * Replaces the map without notifying, so rows change only on their next bind.
     */
    public void setCourses(HashMap map) {
        courses = map;
    }

    /**
     * Replaces the stats without notifying; the header shows them on its next bind.
     */
    public void setWeights(SparseArray sparseArray) {
        weights = sparseArray;
    }

    @Override
    public void onDateSelected(int year, int month, int day, int type) {
        // A day of 0 is ignored and leaves all state unchanged.
        if (day == 0) {
            return;
        }
        this.year = year;
        this.month = month;
        this.day = day;
        // Packed the same way the constructor unpacks it.
        int selectedDate = ((year * 10000) + (month * 100)) + day;
        // Reselecting the current date causes no refilter, rebind or paging.
        if (selectedDate == this.selectedDate) {
            return;
        }
        this.selectedDate = selectedDate;
        updateReminders();
        // type 1 moves the calendar one page back, type 2 one page forward
        if (type == 0) {
            // With type 0 the adapter rebinds at once. Types 1 and 2 only move the pager, and the
            // rebind then comes from the header's idle page-scroll callback. At the first or last
            // page, or before the header exists, those types trigger no rebind here.
            notifyDataSetChanged();
        } else if (viewPager != null) {
            if (type == 1) {
                if (viewPager.getCurrentItem() != 0) {
                    ViewPager viewPage = viewPager;
                    viewPage.setCurrentItem(viewPage.getCurrentItem() - 1);
                }
            } else if (type == 2 && viewPager.getCurrentItem() != viewPager.getAdapter().getCount() - 1) {
                ViewPager viewPage2 = viewPager;
                viewPage2.setCurrentItem(viewPage2.getCurrentItem() + 1);
            }
        }
    }

    /**
     * Rebuilds dayReminders from reminders while holding the list's lock. Fields 1, 2 and 5 are
     * YEAR, MONTH and DAY_OF_MONTH, with the month shifted to Calendar's 0-based form. The time of
     * day stays at the current time, so the start and end checks compare against that moment on
     * the selected date, in seconds.
     */
    public final void updateReminders() {
        synchronized (dayReminders) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(1, year);
            calendar.set(2, month - 1);
            calendar.set(5, day);
            int week = calendar.get(7);
            // weeks holds one bit per weekday, starting with Sunday
            int dayFlag = 1 << (week - 1);
            dayReminders.clear();
            Iterator it = reminders.iterator();
            while (it.hasNext()) {
                Reminder reminder = (Reminder) it.next();
                // A reminder is kept when it is not deleted, has started on or before that moment,
                // has not ended before it, and is due on that weekday.
                if (!reminder.deleted && reminder.startDate <= calendar.getTimeInMillis() / 1000 && reminder.endDate >= calendar.getTimeInMillis() / 1000) {
                    long j = reminder.weeks;
                    if ((j & dayFlag) == dayFlag) {
                        dayReminders.add(reminder);
                    }
                }
            }
        }
    }

    /**
     * Localized weekday name for the selected date, using the same Calendar fields as
     * updateReminders, indexed from 0 for Sunday to 6 for Saturday.
     */
    public final String getWeekdayName() {
        String weekName;
        Calendar calendar = Calendar.getInstance();
        calendar.set(1, year);
        calendar.set(2, month - 1);
        calendar.set(5, day);
        switch (calendar.get(7) - 1) {
            case 0:
                weekName = context.getString(StringResourceIds.reminder_sun);
                break;
            case 1:
                weekName = context.getString(StringResourceIds.reminder_mon);
                break;
            case 2:
                weekName = context.getString(StringResourceIds.reminder_tue);
                break;
            case 3:
                weekName = context.getString(StringResourceIds.reminder_wed);
                break;
            case 4:
                weekName = context.getString(StringResourceIds.reminder_thu);
                break;
            case 5:
                weekName = context.getString(StringResourceIds.reminder_fri);
                break;
            case 6:
                weekName = context.getString(StringResourceIds.reminder_sat);
                break;
            default:
                weekName = "";
                break;
        }
        return weekName;
    }

    /**
     * Refilters for the current date but does not notify, so rows update only on the next bind.
     */
    public void setReminders(ArrayList arrayList) {
        reminders = arrayList;
        updateReminders();
    }

    @Override
    public void onImageRefreshed(String path) {
        // Called by ImageManager when an image finishes loading; every row is rebound.
        notifyDataSetChanged();
    }
}
