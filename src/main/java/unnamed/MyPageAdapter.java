/*
 * Fills a RecyclerView for a user's my page screen: position 0 is a header with profile, medals,
 * level images and a grid of shortcut icons, and each entry in reminders then adds a start-time
 * row and a course card. The host pushes lists and flags in through setter methods that only store
 * them, so a rebind such as notifyDataSetChanged is needed before the screen changes. Image loads
 * receive this adapter as their refresh listener and trigger a full rebind when they report back.
 * Clicks in the header and on course cards open other activities, record events on the
 * application's session tracker, or hand off to MyPageListener for cases the host must handle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.CalendarActivity;
import jp.velberia.fitness.fitness.ui.ChartDetailActivity;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.ExerciseLogActivity;
import jp.velberia.fitness.fitness.ui.LevelActivity;
import jp.velberia.fitness.fitness.ui.MedalActivity;
import jp.velberia.fitness.fitness.ui.MyListActivity;
import jp.velberia.fitness.fitness.ui.PopupListActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.ReminderListActivity;
import jp.velberia.fitness.fitness.ui.StepCountActivity;
import jp.velberia.fitness.fitness.ui.StepDetailActivity;
import jp.velberia.fitness.fitness.ui.WebPageActivity;

public class MyPageAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {
    /**
     * Callbacks for header actions the adapter leaves to its host: a profile tap, the two BMI
     * prerequisites checked in the BMI click, and the coupon text.
     */
    public interface MyPageListener {
        void onProfileClicked();
        void onBmiNeeded();
        void onLevelRequired();
        void onCouponClicked();
    }

    public Context context;
    public MyPageListener listener;
    public BaseApplication app;
    /**
     * Reminder objects, each owning one time row and one card row after the header; its size
     * drives getItemCount.
     */
    public ArrayList reminders;
    /**
     * ExerciseSummary entries indexed by level minus one to pick the workout level image;
     * runningPrograms does the same for running.
     */
    public ArrayList programs;
    public ArrayList runningPrograms;
    /**
     * CourseItem values keyed by the first id in a reminder's comma-separated courseIds.
     */
    public SparseArray courseMap;
    /**
     * Pixel sizes derived from the screen in the constructor and read both at bind time and when a
     * HeaderHolder builds its badge.
     */
    public int screenWidth;
    public int avatarSize;
    public int smallSize;
    public int iconSize;
    /**
     * Only read by the BMI click, where zero sends the user to onLevelRequired.
     */
    public int level = 0;
    public int headerHeight;
    /**
     * Controls the red dot on the notification icon.
     */
    public boolean showBadge;
    public boolean premiumVisible = false;

    /**
     * context must be an Activity, since it is cast to one here and again for every image load. On
     * a 1080 by 1920 screen, avatars get 180 px, medal and level images 108 px, shortcut icons 135
     * px and the header 768 px.
     */
    public MyPageAdapter(Context context, MyPageListener listener, boolean isNeedUpdate) {
        this.context = context;
        this.listener = listener;
        this.showBadge = isNeedUpdate;

        this.app = (BaseApplication) ((Activity) context).getApplication();
        this.reminders = new ArrayList();
        this.courseMap = new SparseArray();
        this.programs = new ArrayList();
        this.runningPrograms = new ArrayList();

        this.screenWidth = NetworkUtils.getScreenWidth(context);
        this.avatarSize = screenWidth / 6;
        this.smallSize = screenWidth / 10;
        this.iconSize = screenWidth / 8;
        this.headerHeight = NetworkUtils.getScreenHeight(context) * 2 / 5;
    }

    /**
     * Any finished image load rebinds every row, not just the one holding the image.
     */
    @Override
    public void onImageRefreshed(String path) {
        notifyDataSetChanged();
    }

    // One header row, then a start-time row and a course card for each reminder
    @Override
    public int getItemCount() {
        // Two reminders give 5 rows: header, time 0, card 0, time 1, card 1.
        return (reminders.size() * 2) + 1;
    }

    /**
     * Position 0 is type 0 (header); odd positions are type 2 and become TimeHolders, even
     * positions above 0 are type 1 and become CourseHolders, matching onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position % 2 == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Replaces both lists by reference without rebinding. The header reads them at level minus
     * one, so each list must hold at least as many entries as the matching level in the user
     * profile.
     */
    public void setProgramLists(ArrayList programs, ArrayList runningPrograms) {
        this.programs = programs;
        this.runningPrograms = runningPrograms;
    }

    /**
     * Prepares each course's banner download target: url from banner, name parsed from that url,
     * type 3, and a local path in the image directory. Each CourseItem's download must already be
     * set, since it is dereferenced here; the rebind is left to the caller.
     */
    public void setCourses(ArrayList reminders, SparseArray courseMap) {
        this.reminders = reminders;
        this.courseMap = courseMap;

        for (int i = 0; i < this.courseMap.size(); i++) {
            int id = this.courseMap.keyAt(i);
            CourseItem course = (CourseItem) this.courseMap.get(id);

            course.download.url = course.banner;
            course.download.parseNameFromUrl();
            course.download.type = 3;
            course.download.localPath = FileUtils.getImageDir() + course.download.getFullName();
        }
    }

    /**
     * Stored only; takes effect when the header is next bound.
     */
    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    /**
     * Dispatches on holder class rather than view type. The header reads app.userProfile and
     * preferences afresh on each bind; time and card rows map their position back to a reminder
     * index.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            HeaderHolder h = (HeaderHolder) holder;

            // Header height is forced to two fifths of the screen height whatever the layout
            // declares.
            ViewGroup.LayoutParams headerLp = h.headerLayout.getLayoutParams();
            headerLp.height = headerHeight;
            h.headerLayout.setLayoutParams(headerLp);

            // With no background url the default background is drawn; otherwise a download item is
            // built whose local path is the image directory plus the name parsed from the url.
            if (TextUtils.isEmpty(app.userProfile.backImage)) {
                ImageManager.loadPlaceholder(context, h.backImage, DrawableRes.mypage_main_bg_def, true);
            } else {
                DownloadItem item = new DownloadItem();
                item.type = 3;
                item.url = app.userProfile.backImage;
                item.parseNameFromUrl();

                item.localPath = FileUtils.getImageDir() + item.getFullName();
                ImageManager.loadTaskWithFlags((Activity) context, h.backImage, item, DrawableRes.mypage_main_bg_def, 1);
            }

            // An empty user name falls back to the profile's default name.
            h.nickName.setText(TextUtils.isEmpty(app.userProfile.userName) ? app.userProfile.getDefaultName() : app.userProfile.userName);

            h.followText.setText(context.getString(StringResourceIds.moment_my_page_follow, app.userProfile.getFollowCount(), app.userProfile.getFollowerCount()));

            ViewGroup.LayoutParams lp2 = h.profileImageEmpty.getLayoutParams();
            lp2.width = lp2.height = avatarSize;
            h.profileImageEmpty.setLayoutParams(lp2);

            lp2 = h.profileLayout.getLayoutParams();
            lp2.width = lp2.height = avatarSize;
            h.profileLayout.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) h.profileRole.getLayoutParams();
            // The role badge is a quarter of the avatar; a 180 px avatar gives a 45 px badge.
            lp.width = lp.height = avatarSize * 1 / 4;
            h.profileRole.setLayoutParams(lp);

            lp2 = h.medalImage.getLayoutParams();
            lp2.width = lp2.height = smallSize;
            h.medalImage.setLayoutParams(lp2);

            lp2 = h.workoutImage.getLayoutParams();
            lp2.width = lp2.height = smallSize;
            h.workoutImage.setLayoutParams(lp2);

            lp2 = h.runningImage.getLayoutParams();
            lp2.width = lp2.height = smallSize;
            h.runningImage.setLayoutParams(lp2);

            ImageManager.loadImageWithListener((Activity) context, h.profileImage,
                    app.userProfile.avatarUrl, DrawableRes.mypage_profile_nophoto, this, app.userProfile.loginType);
            ImageManager.loadPlaceholder(context, h.profileImageEmpty, DrawableRes.mypage_profile_nophoto, false);
            // Shows the count parsed from the profile's medal field against a fixed total of 17.
            h.medalText.setText(context.getString(StringResourceIds.medal_count,
                    String.valueOf(MedalParser.countMedals(app.userProfile.medal)), String.valueOf(17)));
            ImageManager.loadPlaceholder(context, h.medalImage, DrawableRes.m1, false);

            // A userId of -1 shows only the empty avatar and hides the real avatar, name block and
            // SNS icon; any other id shows them, plus the role badge when loginType is 1.
            if (app.userProfile.userId == -1L) {
                h.profileImageEmpty.setVisibility(View.VISIBLE);
                h.profileLayout.setVisibility(View.GONE);
                h.textLayout.setVisibility(View.GONE);
                h.snsProfile.setVisibility(View.GONE);
            } else {
                h.profileImageEmpty.setVisibility(View.GONE);
                h.profileLayout.setVisibility(View.VISIBLE);
                h.textLayout.setVisibility(View.VISIBLE);
                h.snsProfile.setVisibility(View.VISIBLE);
                if (app.userProfile.loginType == 1) {
                    h.profileRole.setVisibility(View.VISIBLE);
                    ImageManager.loadPlaceholder(context, h.profileRole, DrawableRes.sns_official_pro, false);
                } else {
                    h.profileRole.setVisibility(View.GONE);
                }
            }
            // With a userId of -1 the avatar ignores taps and the name block is hidden, so
            // onProfileClicked cannot be reached from the header.
            h.profileImage.setClickable(app.userProfile.userId != -1L);

            DownloadItem item = new DownloadItem();
            item.type = 3;
            // Level 0 or an empty list uses the image url from preferences; otherwise level n
            // reads entry n-1, so workoutLevel 3 uses the note of programs.get(2). A level above
            // the list size throws.
            if (programs.size() == 0 || app.userProfile.workoutLevel == 0) {
                item.url = app.preferences.getW0Image();
            } else {
                item.url = ((ExerciseSummary)programs.get(app.userProfile.workoutLevel - 1)).note;
            }

            item.parseNameFromUrl();
            item.localPath = FileUtils.getImageDir() + item.getFullName();
            ImageManager.loadTaskWithRefreshListener((Activity) context, h.workoutImage, item, 0, this);

            item = new DownloadItem();
            item.type = 3;
            // Same choice for running, using runningPrograms and runningLevel.
            if (runningPrograms.size() == 0 || app.userProfile.runningLevel == 0) {
                item.url = app.preferences.getR0Image();
            } else {
                item.url = ((ExerciseSummary) runningPrograms.get(app.userProfile.runningLevel - 1)).note;
            }
            item.parseNameFromUrl();
            item.localPath = FileUtils.getImageDir() + item.getFullName();
            ImageManager.loadTaskWithRefreshListener((Activity) context, h.runningImage, item, 0, this);

            // Each shortcut icon is resized to iconSize on every bind and given its fixed
            // drawable.
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) h.notificationImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.notificationImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.notificationImage, DrawableRes.oshirase, false);

            rlp = (RelativeLayout.LayoutParams) h.weightImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.weightImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.weightImage, DrawableRes.weight, false);

            rlp = (RelativeLayout.LayoutParams) h.bmiImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.bmiImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.bmiImage, DrawableRes.bmi, false);

            rlp = (RelativeLayout.LayoutParams) h.recordImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.recordImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.recordImage, DrawableRes.undou, false);

            rlp = (RelativeLayout.LayoutParams) h.likeImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.likeImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.likeImage, DrawableRes.likes, false);

            rlp = (RelativeLayout.LayoutParams) h.shoppingImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.shoppingImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.shoppingImage, DrawableRes.shopping, false);

            rlp = (RelativeLayout.LayoutParams) h.calendarImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.calendarImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.calendarImage, DrawableRes.calendar, false);

            rlp = (RelativeLayout.LayoutParams) h.reminderImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.reminderImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.reminderImage, DrawableRes.reminder, false);

            rlp = (RelativeLayout.LayoutParams) h.stepImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.stepImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.stepImage, DrawableRes.step, false);

            rlp = (RelativeLayout.LayoutParams) h.premiumImage.getLayoutParams();
            rlp.width = rlp.height = iconSize;
            h.premiumImage.setLayoutParams(rlp);
            ImageManager.loadPlaceholder(context, h.premiumImage, DrawableRes.premium_myicon, false);

            // INVISIBLE rather than GONE keeps the premium cell's space in the layout while
            // hidden.
            h.premiumLayout.setVisibility(premiumVisible ? View.VISIBLE : View.INVISIBLE);
            // redDot is the view this holder added to the notification cell when it was created.
            h.redDot.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        } else if (holder instanceof TimeHolder) {
            // Time rows sit at odd positions: position 1 maps to reminder 0, position 3 to
            // reminder 1.
            int index = (position - 1) / 2;
            TimeHolder h = (TimeHolder)holder;
            Reminder reminder = (Reminder)reminders.get(index);

            Calendar cal = Calendar.getInstance();
            // reminder.time is treated as seconds; multiplying by a long keeps the millisecond
            // value from overflowing int. Hour and minute follow the device's default time zone.
            cal.setTimeInMillis(reminder.time * 1000L);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);

            // Zero-padded 24-hour text, so 7:05 shows as 07:05.
            h.startTime.setText(String.format("%02d:%02d", hour, minute));

            // Only the first reminder's time row shows the section heading.
            h.headerText.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof CourseHolder) {
            // Card rows sit at even positions: position 2 maps to reminder 0, position 4 to
            // reminder 1.
            int index = (position - 1 - 1) / 2;
            CourseHolder h = (CourseHolder)holder;
            h.courseImage.setAdjustViewBounds(true);

            Reminder reminder = (Reminder)reminders.get(index);
            // Only the first id of courseIds is used, so 12,34 looks up course 12. A non-numeric
            // first entry throws NumberFormatException.
            String[] arr = reminder.courseIds.split(",");
            int courseId = Integer.parseInt(arr[0]);

            CourseItem course = (CourseItem)courseMap.get(courseId);
            // When courseMap has no entry for the id, the card's text is cleared, the image shows
            // the default and the plan label is hidden.
            if (course != null) {
                // Each bind builds a fresh DownloadItem for the banner, replacing the one set up
                // in setCourses with the same url, name, type and local path.
                course.download = new DownloadItem();
                course.download.url = course.banner;
                course.download.parseNameFromUrl();
                course.download.type = 3;
                course.download.localPath = FileUtils.getImageDir() + course.download.getFullName();
                // The time tag shows firstSectionTime divided by 60, so 300 shows 5; the calorie
                // tag shows firstSectionCalorie unchanged.
                String duration = String.valueOf((int) Math.ceil(course.firstSectionTime / 60));
                h.tagOne.setText(context.getString(StringResourceIds.course_card_time, duration));
                h.tagTwo.setText(context.getString(StringResourceIds.course_card_calorie, String.valueOf(course.firstSectionCalorie)));
                h.tagThree.setText(course.primaryCategoryName);
                // Passing this adapter as listener means the banner's completion rebinds the whole
                // list.
                ImageManager.loadTaskWithListener((Activity) context, h.courseImage, course.download, DrawableRes.default_image, 1, this);
                h.courseTitle.setText(course.name);

                // The plan label is hidden when the course has no category name.
                if (TextUtils.isEmpty(course.primaryCategoryName)) {
                    h.coursePlan.setVisibility(View.GONE);
                } else {
                    h.coursePlan.setVisibility(View.VISIBLE);
                    // Both branches set background, text colour and text, so a recycled card
                    // carries nothing over from the other style. A planId of zero or less shows
                    // the course's own category name; a positive one shows the generic workout plan
                    // label.
                    if (reminder.groupId <= 0L) {
                        h.coursePlan.setBackground(context.getResources().getDrawable(DrawableIds.reminder_plan_selector));
                        h.coursePlan.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                        h.coursePlan.setText(course.primaryCategoryName);
                    } else {
                        h.coursePlan.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary));
                        h.coursePlan.setTextColor(context.getResources().getColor(ColorRes.white));
                        h.coursePlan.setText(context.getString(StringResourceIds.workout_plan));
                    }
                }
            } else {
                h.courseTitle.setText("");
                h.tagOne.setText("");
                h.tagTwo.setText("");
                h.tagThree.setText("");
                ImageManager.loadPlaceholder(context, h.courseImage, DrawableRes.default_image, false);
                h.coursePlan.setVisibility(View.GONE);
            }

            // Only the last row gets an 8 dp bottom margin; every other card is reset to 0 so a
            // recycled last card does not keep it. The count is always odd, so the last row is a
            // card whenever reminders exist: with 2 reminders, position 4 gets the margin.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) h.courseCard.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, position == getItemCount() - 1 ? NetworkUtils.dpToPx(context, 8.0F) : 0);
            h.courseCard.setLayoutParams(lp);
        }
    }

    /**
     * Type 0 inflates the header and 1 the card layout; every other type, which getItemViewType
     * only produces as 2, inflates the time-row layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(context).inflate(LayoutRes.item_my_page, parent, false));
        } else if (viewType == 1) {
            return new CourseHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_reminder, parent, false));
        } else {
            return new TimeHolder(LayoutInflater.from(context).inflate(LayoutRes.item_workout_redminder, parent, false));
        }
    }

    /**
     * Row showing one reminder's start time, with a heading text shown only above the first
     * reminder.
     */
    public class TimeHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView startTime;
    
        public TimeHolder(View v) {
            super(v);

            headerText = (TextView) v.findViewById(ViewIds.reminder_header_text);
            startTime = (TextView) v.findViewById(ViewIds.reminder_start_time);
        }
    }
    
    /**
     * One instance serves as click listener for the avatar, name block, medal and level images,
     * every shortcut cell and the coupon text, dispatched in onClick.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout headerLayout;
        public ImageView backImage;
        public ImageView profileImage;
        public ImageView profileImageEmpty;
        public RelativeLayout profileLayout;
        public ImageView profileRole;
        public LinearLayout textLayout;
        public TextView nickName;
        public TextView followText;
        public ImageView medalImage;
        public TextView medalText;
        public ImageView workoutImage;
        public ImageView runningImage;
        public ImageView notificationImage;
        public ImageView weightImage;
        public ImageView bmiImage;
        public ImageView recordImage;
        public ImageView likeImage;
        public ImageView shoppingImage;
        public ImageView calendarImage;
        public ImageView reminderImage;
        public ImageView stepImage;
        public ImageView snsProfile;
        public ImageView premiumImage;
        public RelativeLayout premiumLayout;
        public View redDot;

        public HeaderHolder(View v) {
            super(v);

            headerLayout = (RelativeLayout)v.findViewById(ViewIds.header_layout);
            backImage = (ImageView)v.findViewById(ViewIds.back_image);
            profileImage = (ImageView)v.findViewById(ViewIds.profile_image);
            profileImageEmpty = (ImageView)v.findViewById(ViewIds.profile_image_null);
            profileLayout = (RelativeLayout)v.findViewById(ViewIds.profile_layout);
            profileRole = (ImageView)v.findViewById(ViewIds.profile_role);
            textLayout = (LinearLayout)v.findViewById(ViewIds.text_layout);
            nickName = (TextView)v.findViewById(ViewIds.nick_name_text);
            followText = (TextView)v.findViewById(ViewIds.follow_text);
            medalImage = (ImageView)v.findViewById(ViewIds.medal_image);
            medalText = (TextView)v.findViewById(ViewIds.medal_text);
            workoutImage = (ImageView)v.findViewById(ViewIds.workout_image);
            runningImage = (ImageView)v.findViewById(ViewIds.running_image);
            // The shortcut cells stay local: they are needed only for click registration and, for
            // the notification cell, as the red dot's parent.
            RelativeLayout notificationLayout = (RelativeLayout)v.findViewById(ViewIds.notification_layout);
            RelativeLayout weightLayout = (RelativeLayout)v.findViewById(ViewIds.weight_layout);
            RelativeLayout bmiLayout = (RelativeLayout)v.findViewById(ViewIds.bmi_layout);
            RelativeLayout recordLayout = (RelativeLayout)v.findViewById(ViewIds.record_layout);
            RelativeLayout likeLayout = (RelativeLayout)v.findViewById(ViewIds.like_layout);
            RelativeLayout shoppingLayout = (RelativeLayout)v.findViewById(ViewIds.shopping_layout);
            RelativeLayout calendarLayout = (RelativeLayout)v.findViewById(ViewIds.calendar_layout);
            RelativeLayout reminderLayout = (RelativeLayout)v.findViewById(ViewIds.reminder_layout);
            RelativeLayout stepLayout = (RelativeLayout)v.findViewById(ViewIds.step_layout);
            premiumLayout = (RelativeLayout)v.findViewById(ViewIds.premium_layout);

            notificationImage = (ImageView)v.findViewById(ViewIds.notification_image);
            weightImage = (ImageView)v.findViewById(ViewIds.weight_image);
            bmiImage = (ImageView)v.findViewById(ViewIds.bmi_image);
            recordImage = (ImageView)v.findViewById(ViewIds.record_image);
            likeImage = (ImageView)v.findViewById(ViewIds.like_image);
            shoppingImage = (ImageView)v.findViewById(ViewIds.shopping_image);
            calendarImage = (ImageView)v.findViewById(ViewIds.calendar_image);
            reminderImage = (ImageView)v.findViewById(ViewIds.reminder_image);
            stepImage = (ImageView)v.findViewById(ViewIds.step_image);
            snsProfile = (ImageView)v.findViewById(ViewIds.sns_prof);
            premiumImage = (ImageView)v.findViewById(ViewIds.premium_image);

            profileImage.setOnClickListener(this);
            textLayout.setOnClickListener(this);
            medalImage.setOnClickListener(this);
            workoutImage.setOnClickListener(this);
            runningImage.setOnClickListener(this);
            notificationLayout.setOnClickListener(this);
            weightLayout.setOnClickListener(this);
            bmiLayout.setOnClickListener(this);
            recordLayout.setOnClickListener(this);
            likeLayout.setOnClickListener(this);
            shoppingLayout.setOnClickListener(this);
            calendarLayout.setOnClickListener(this);
            reminderLayout.setOnClickListener(this);
            stepLayout.setOnClickListener(this);
            premiumLayout.setOnClickListener(this);
            // The coupon text is looked up through R.id directly and is not kept as a field.
            v.findViewById(R.id.coupon_text).setOnClickListener(this);

            // The red dot is created once per holder and added to the notification cell; binds
            // only toggle its visibility. Its left margin is screenWidth/6 plus half an icon, e.g.
            // 180 + 67 = 247 px on a 1080 px screen.
            redDot = new View(context);
            int dotSize = NetworkUtils.dpToPx(context, 8.0F);
            redDot.setBackground(NetworkUtils.createCircleDrawable(context.getResources().getColor(ColorRes.red), dotSize));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dotSize, dotSize);
            lp.setMargins(screenWidth / 6 + iconSize / 2, 0, 0, 0);

            redDot.setLayoutParams(lp);

            notificationLayout.addView(redDot);
        }

        /**
         * Dispatches on the clicked view's id. Most branches open an activity and record a mypage
         * event; the premium branch records nothing, and profile and coupon taps go to the
         * listener.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.profile_image || v.getId() == ViewIds.text_layout) {
                listener.onProfileClicked();
            } else if (v.getId() == ViewIds.medal_image) {
                context.startActivity(new Intent(context, MedalActivity.class));
                app.sessionTracker.trackEvent("mypage", "medal clicked");
            } else if (v.getId() == ViewIds.workout_image) {
                Intent i = new Intent(context, LevelActivity.class);
                i.putExtra("str_is_running", false);
                context.startActivity(i);
                app.sessionTracker.trackEvent("mypage", "programlevel clicked");
            } else if (v.getId() == ViewIds.running_image) {
                Intent i = new Intent(context, LevelActivity.class);
                i.putExtra("str_is_running", true);
                context.startActivity(i);
                app.sessionTracker.trackEvent("mypage", "runninglevel clicked");
            } else if (v.getId() == ViewIds.notification_layout) {
                context.startActivity(new Intent(context, PopupListActivity.class));
                app.sessionTracker.trackEvent("mypage", "popuplist clicked");
            } else if (v.getId() == ViewIds.weight_layout) {
                context.startActivity(new Intent(context, ChartDetailActivity.class));
                app.sessionTracker.trackEvent("mypage", "weightchart clicked");
            } else if (v.getId() == ViewIds.bmi_layout) {
                // A level of 0, or a zero weight with no health modification time, asks the host
                // for a level; otherwise a zero height asks for BMI input; only then does the
                // chart open in BMI mode. The event is recorded in all three cases.
                if (level == 0 || (app.preferences.getWeight() == 0.0F && TextUtils.isEmpty(app.preferences.getHealthLastModified()))) {
                    listener.onLevelRequired();
                } else if (app.preferences.getHeight() == 0.0F) {
                    listener.onBmiNeeded();
                } else {
                    Intent i = new Intent(context, ChartDetailActivity.class);
                    i.putExtra("bmi_flag", true);
                    context.startActivity(i);
                }
                app.sessionTracker.trackEvent("mypage", "bmi clicked");
            } else if (v.getId() == ViewIds.record_layout) {
                context.startActivity(new Intent(context, ExerciseLogActivity.class));
                app.sessionTracker.trackEvent("mypage", "exerciseLog clicked");
            } else if (v.getId() == ViewIds.like_layout) {
                context.startActivity(new Intent(context, MyListActivity.class));
                app.sessionTracker.trackEvent("mypage", "mylist clicked");
            } else if (v.getId() == ViewIds.shopping_layout) {
                // Opens a web page with page id 100, a title, and the shopping url stored in
                // UserPreferences.
                Intent i = new Intent(context, WebPageActivity.class);
                i.putExtra("page_id", 100);
                i.putExtra("set_title", true);
                i.putExtra("customized_url", UserPreferences.getInstance(context).getShoppingUrl());
                context.startActivity(i);
                app.sessionTracker.trackEvent("mypage", "shopping clicked");
            } else if (v.getId() == ViewIds.calendar_layout) {
                context.startActivity(new Intent(context, CalendarActivity.class));
                app.sessionTracker.trackEvent("mypage", "calendar clicked");
            } else if (v.getId() == ViewIds.reminder_layout) {
                context.startActivity(new Intent(context, ReminderListActivity.class));
                app.sessionTracker.trackEvent("mypage", "reminder clicked");
            } else if (v.getId() == ViewIds.step_layout) {
                // With fitness permissions the step detail opens; without them the step count
                // screen opens instead.
                if (NetworkUtils.hasFitnessPermissions(context)) {
                    context.startActivity(new Intent(context, StepDetailActivity.class));
                } else {
                    context.startActivity(new Intent(context, StepCountActivity.class));
                }
                ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("mypage", "step clicked");
            } else if (v.getId() == ViewIds.premium_layout) {
                context.startActivity(new Intent(context, PremiumActivity.class));
            } else if (v.getId() == R.id.coupon_text) {
                listener.onCouponClicked();
            }
        }
    }

    /**
     * Card row for a reminder's first course; tapping the card opens that course's detail.
     */
    public class CourseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public FCardView courseCard;
        public ImageView courseImage;
        public TextView courseTitle;
        public TextView tagOne;
        public TextView tagTwo;
        public TextView tagThree;
        public TextView coursePlan;

        public CourseHolder(View v) {
            super(v);

            courseCard = (FCardView)v.findViewById(ViewIds.reminder_course_layout);
            courseImage = (ImageView)v.findViewById(ViewIds.course_image);
            courseTitle = (TextView)v.findViewById(ViewIds.course_title);
            tagOne = (TextView)v.findViewById(ViewIds.tag1);
            tagTwo = (TextView)v.findViewById(ViewIds.tag2);
            tagThree = (TextView)v.findViewById(ViewIds.tag3);
            coursePlan = (TextView)v.findViewById(ViewIds.course_plan);

            courseCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.reminder_course_layout) {
                // The adapter position maps back to the same reminder the bind used: position 2
                // gives (2-1)/2 = 0 and position 4 gives 1.
                Reminder reminder = (Reminder)reminders.get((getAdapterPosition() - 1) / 2);
                String[] arr = reminder.courseIds.split(",");
                int courseId = Integer.parseInt(arr[0]);

                CourseItem course = (CourseItem)courseMap.get(courseId);
                // A course missing from courseMap opens nothing, but the event below is still
                // recorded.
                if (course != null) {
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("course_id", course.id);
                    intent.putExtra("course_name", course.name);
                    context.startActivity(intent);
                }
                // Reminders with groupId 0 or less are logged under reminder with the position
                // minus one; others are logged under workoutplan with the group id and the full
                // courseIds string.
                if (reminder.groupId <= 0L) {
                    app.sessionTracker.trackEvent("reminder", "reminderpostion reminderpostion" + String.valueOf(getAdapterPosition() - 1) + " button pressed");
                } else {
                    app.sessionTracker.trackEvent("workoutplan", "workoutplan planId" + reminder.groupId + " courseId" + reminder.courseIds +" button pressed");
                }
            }
        }
    }

    /**
     * Stored only; the premium cell changes on the header's next bind.
     */
    public void setPremiumVisible(boolean visible) {
        premiumVisible = visible;
    }

    /**
     * Read when the BMI cell is tapped, so a new value applies to the next tap without a rebind.
     */
    public void setLevel(int level) {
        this.level = level;
    }
}
