/*
 * Lets the user create or edit a workout reminder: weekdays as a bitmask, a time of day, start and
 * end dates, a notice offset in minutes and an active flag, next to a card for the reminder's
 * course. In create mode the confirm button checks the input and passes the reminder and course to
 * ReminderAddActivity. In edit mode, leaving by back or by the toolbar writes the reminder on a
 * background executor and refreshes the alarms. The course arrives asynchronously: the repository
 * answers loadCourse through ReminderHandler, which stores the course and rebinds the card, and a
 * database observer reloads it whenever "course_detail" changes.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.FCardView;

import unnamed.AccountHelper;
import unnamed.DownloadItem;
import unnamed.ColorRes;
import unnamed.Course;
import unnamed.DrawableRes;
import unnamed.DatabaseManager;
import unnamed.FileUtils;
import unnamed.ViewIds;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Reminder;
import unnamed.ReminderManager;
import unnamed.StringResourceIds;

public class ReminderEditActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Working copy that every control writes into directly. It is then handed to
     * ReminderAddActivity or saved by saveAndFinish, so no separate copy of the edits is kept.
     */
    public Reminder reminder;
    /**
     * A value of -1 means no course id was passed in the intent. It is overwritten when the course
     * picker returns a different id.
     */
    public long courseId = -1;
    /**
     * Null until ReminderHandler receives a loaded course, and reset to null when the user picks
     * another course. bindCourseInfo skips the card contents while it is null.
     */
    public Course course;

    public ReminderViews views;
    public boolean isEditMode = false;

    /**
     * Builds the time, date, message and choice dialogs used by onClick. It gets this activity as
     * its context.
     */
    public AccountHelper dialogs;
    /**
     * Created with a null Handler and registered in onCreate, after handler and reminderRepository
     * are assigned, so onChange can use both.
     */
    public ContentObserver courseObserver;
    public ReminderHandler handler;
    /**
     * Allows the course-status request in ReminderHandler to be sent only once for each course
     * being loaded. onActivityResult sets it back to true when the course changes.
     */
    public boolean courseLoadPending = true;

    public ReminderManager reminderRepository;

    /**
     * The observer is built here but only starts receiving changes once onCreate registers it.
     * Each change reloads the current courseId through the same handler as the first load.
     */
    public ReminderEditActivity() {
        courseObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                reminderRepository.loadCourse(handler, courseId);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reminder_add_confirm);


        handler = new ReminderHandler(this);

        // Read first because it decides the title text, which layout part is hidden and whether
        // the course card can be clicked.
        isEditMode = getIntent().getBooleanExtra("is_edit_mode", false);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        //dialogs
        dialogs = new AccountHelper(this);

        views = new ReminderViews();

        //data
        reminderRepository = ReminderManager.getInstance(this);
        //parse args
        courseId = getIntent().getLongExtra("course_id", -1);
        // The default reminder carries the course id from the intent. In edit mode it is replaced
        // by the parcelled reminder, so this courseIds value only matters when creating.
        reminder = new Reminder();
        reminder.courseIds = String.valueOf(courseId);
        if (isEditMode) {
            // From here on, all field values shown by initViews come from the passed reminder.
            reminder = getIntent().getParcelableExtra("reminder");
            titleText.setText(StringResourceIds.reminder_edit_schedule);
        } else {
            titleText.setText(StringResourceIds.reminder_create_schedule);
        }
        //view init
        initViews();
        //load course info
        reminderRepository.loadCourse(handler, courseId);
        // Registered after the first load request. A later change to course details then triggers
        // another load through the constructor's observer.
        DatabaseManager.registerObserver("course_detail", courseObserver);
        // Runs right away so the card's enabled state and click listener are set even before the
        // course arrives. It is called again from ReminderHandler once the course is loaded.
        bindCourseInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the observer stops reloading into an
        // activity that is gone.
        DatabaseManager.unregisterObserver(courseObserver);
    }

    /**
     * Looks up every form view, wires this activity as the click listener, and fills each control
     * from the current reminder. It must run after reminder has its final value in onCreate.
     */
    public final void initViews() {
        views.sunButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_sun);
        views.sunButton.setOnClickListener(this);
        views.monButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_mon);
        views.monButton.setOnClickListener(this);
        views.tueButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_tue);
        views.tueButton.setOnClickListener(this);
        views.wedButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_wed);
        views.wedButton.setOnClickListener(this);
        views.thuButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_thu);
        views.thuButton.setOnClickListener(this);
        views.friButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_fri);
        views.friButton.setOnClickListener(this);
        views.satButton = (FloatingActionButton) findViewById(ViewIds.reminder_button_sat);
        views.satButton.setOnClickListener(this);

        // weeks is a bitmask with bit 0 for Sunday (1) up to bit 6 for Saturday (64). For
        // example, 34 (2 + 32) selects Monday and Friday. Only selected days are tinted here;
        // unselected buttons keep the layout's tint.
        if ((reminder.weeks & 1) == 1)
    	    views.sunButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 2) == 2)
            views.monButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 4) == 4)
            views.tueButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 8) == 8)
            views.wedButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 16) == 16)
            views.thuButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 32) == 32)
            views.friButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
        if ((reminder.weeks & 64) == 64)
            views.satButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));

        views.timeOfDayLayout = (LinearLayout)findViewById(ViewIds.linearlayout_time_of_day);
        views.timeOfDayLayout.setClickable(true);
        views.timeOfDayLayout.setOnClickListener(this);
        views.timeOfDayText = (TextView)findViewById(ViewIds.time_of_day);

        views.startDayLayout = (LinearLayout)findViewById(ViewIds.linearlayout_start_day);
        views.startDayLayout.setClickable(true);
        views.startDayLayout.setOnClickListener(this);
        views.startDayText = (TextView)findViewById(ViewIds.start_day);

        views.endDayLayout = (LinearLayout) findViewById(ViewIds.linearlayout_end_day);
        views.endDayLayout.setClickable(true);
        views.endDayLayout.setOnClickListener(this);
        views.endDayText = (TextView)findViewById(ViewIds.end_day);

        views.addConfirmButton = (Button)findViewById(ViewIds.reminder_add_confirm);
        views.addConfirmButton.setOnClickListener(this);

        // reminder.time is stored in seconds, so it is scaled to milliseconds. Only the hour and
        // minute in the default time zone are shown, for example 07:05.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminder.time * 1000l);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        views.timeOfDayText.setText(String.format("%02d:%02d", hourOfDay, minute));
        views.startDayText.setText(formatStartDate());
        views.endDayText.setText(formatEndDate());

        views.addPartLayout = (LinearLayout) findViewById(ViewIds.reminder_add_part);
        views.editPartLayout = (LinearLayout)findViewById(ViewIds.reminder_edit_part);

        views.noticeLayout = (RelativeLayout)findViewById(ViewIds.reminder_notice_relativeLayout);
        views.noticeLayout.setClickable(true);
        views.noticeLayout.setOnClickListener(this);

        views.activeSwitch = (Switch)findViewById(ViewIds.reminder_active_switch);
        // Set before the listener is attached, so the initial state does not trigger it. Later
        // toggles change reminder.active directly and are saved by saveAndFinish in edit mode.
        views.activeSwitch.setChecked(reminder.active);
        views.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                reminder.active = isChecked;
            }
        });

        views.noticeText = (TextView)findViewById(ViewIds.reminder_notice_textview);
        // Zero minutes shows the "scheduled time" label. Any other value is formatted into the
        // minutes-before label, for example 15.
        views.noticeText.setText(reminder.noticeTime == 0 ? getString(StringResourceIds.reminder_scheduled_time) : getString(StringResourceIds.reminder_minutes_ago, reminder.noticeTime));

        views.deleteButton = (Button)findViewById(ViewIds.reminder_delete);
        views.deleteButton.setOnClickListener(this);

        // Only one of the two bottom sections stays visible: the edit section with delete in edit
        // mode, or the add section with the confirm button in create mode.
        if (isEditMode) {
            views.addPartLayout.setVisibility(View.GONE);
        } else {
            views.editPartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called more than once: before the course arrives it only sets up the card's enabled
     * state, and after that it fills in the title, banner image and three tags.
     */
    public final void bindCourseInfo() {
        views.courseInfoCard = (FCardView) findViewById(ViewIds.relativelyout_course_info);
        // Only in edit mode can the card be tapped to open the course picker; in create mode the
        // course is fixed by the intent.
        if (isEditMode) {
            views.courseInfoCard.setEnabled(true);
            views.courseInfoCard.setOnClickListener(this);
        } else {
            views.courseInfoCard.setEnabled(false);
        }

        // Leaving here keeps the card's texts as they are until ReminderHandler delivers a course
        // and calls this again.
        if (course == null) return;

        views.courseTitleText = (TextView)findViewById(ViewIds.course_title);
        views.courseImage = (ImageView)findViewById(ViewIds.course_image);
        views.tag1Text = (TextView)findViewById(ViewIds.tag1);
        views.tag2Text = (TextView)findViewById(ViewIds.tag2);
        views.tag3Text = (TextView)findViewById(ViewIds.tag3);

        views.courseTitleText.setText(course.name);
        views.courseImage.setAdjustViewBounds(true);
        // A new DownloadItem is attached to the course for each bind. Its local path is the image
        // directory plus the name parsed from the banner URL, so ImageManager can find or store
        // the banner there.
        course.download = new DownloadItem();
        course.download.url = course.banner;
        course.download.parseNameFromUrl();
        course.download.type = 3;
        course.download.localPath = FileUtils.getImageDir() + course.download.getFullName();
        ImageManager.loadTaskWithFlags(this, views.courseImage, course.download, DrawableRes.default_image, 1);
        // The time tag shows course.totalTime divided by 60, turned into a whole number through
        // ceil and an int cast.
        views.tag1Text.setText(getString(StringResourceIds.course_card_time, String.valueOf((int)Math.ceil(course.totalTime/60))));
        views.tag2Text.setText(getString(StringResourceIds.course_card_calorie, String.valueOf(course.totalCalorie)));
        views.tag3Text.setText(course.primaryCategoryName);
    }

    /**
     * Request code 0 is used for both ReminderAddActivity and ReminderSelectCategoryActivity, so
     * the two are told apart by whether a course_id comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0) {
            long courseIdFromResult = -1;
            if(data != null) {
                courseIdFromResult = data.getLongExtra("course_id", -1);
            }
            // An OK result with no course id, for example from ReminderAddActivity, ends this
            // screen too and passes RESULT_OK on to the caller.
            if (courseIdFromResult == -1) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Picking the same course again does nothing. A new id clears the old course,
                // allows one more status request, points the reminder at the new id and starts a
                // load whose result ReminderHandler binds.
                if (courseId != courseIdFromResult) {
                    course = null;
                    courseId = courseIdFromResult;
                    courseLoadPending = true;
                    reminder.courseIds = String.valueOf(courseId);
                    reminderRepository.loadCourse(handler, courseId);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save path as the toolbar's navigation button, so edits in
        // edit mode are written whenever the user leaves.
        saveAndFinish();
    }

    /**
     * Handles every clickable view set up in initViews and bindCourseInfo: seven weekday toggles,
     * three pickers, confirm, notice choice, course card and delete.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.reminder_button_sun) {
            // Each weekday button toggles one bit. If the bit is set, it is subtracted and the
            // button turns gray; otherwise the or-test differs, so the bit is added and the button
            // takes the primary color. For example, weeks 34 with Monday tapped becomes 32.
            if ((reminder.weeks & 1l) == 1) {
                views.sunButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 1;
            } else if((reminder.weeks | 1l) != reminder.weeks) {
                views.sunButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 1;
            }
        } else if(v.getId() == ViewIds.reminder_button_mon) {
            if ((reminder.weeks & 2l) == 2) {
                views.monButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 2;
            } else if((reminder.weeks | 2l) != reminder.weeks) {
                views.monButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 2;
            }
        } else if(v.getId() == ViewIds.reminder_button_tue) {
            if ((reminder.weeks & 4) == 4) {
                views.tueButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 4;
            } else if((reminder.weeks | 4l) != reminder.weeks) {
                views.tueButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 4;
            }
        } else if(v.getId() == ViewIds.reminder_button_wed) {
            if ((reminder.weeks & 8) == 8) {
                views.wedButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 8;
            } else if((reminder.weeks | 8l) != reminder.weeks) {
                views.wedButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 8;
            }
        } else if(v.getId() == ViewIds.reminder_button_thu) {
            if ((reminder.weeks & 16) == 16) {
                views.thuButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 16;
            } else if((reminder.weeks | 16l) != reminder.weeks) {
                views.thuButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 16;
            }
        } else if(v.getId() == ViewIds.reminder_button_fri) {
            if ((reminder.weeks & 32) == 32) {
                views.friButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 32;
            } else if((reminder.weeks | 32l) != reminder.weeks) {
                views.friButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 32;
            }
        } else if(v.getId() == ViewIds.reminder_button_sat) {
            if ((reminder.weeks & 64) == 64) {
                views.satButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.dark_gray));
                reminder.weeks -= 64;
            } else if((reminder.weeks | 64l) != reminder.weeks) {
                views.satButton.setBackgroundTintList(getResources().getColorStateList(ColorRes.colorPrimary));
                reminder.weeks |= 64;
            }
        } else if(v.getId() == ViewIds.linearlayout_time_of_day) {
            // The picker opens at the stored hour and minute, read in the same way as in
            // initViews.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminder.time * 1000l);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            dialogs.showTimePicker(new AccountHelper.TimeSetCallback() {
                @Override
                public void onTimeSet2(int hourOfDay, int minute) {
                    Calendar calendar = Calendar.getInstance();
                    // The month argument is zero-based, so 2-1 is February. Only hour and minute
                    // are meant to be read back, which the time display and picker at 169 and 323
                    // do. Calendar.set keeps the millisecond field from getInstance(), and the
                    // division by 1000 drops it, so time is whole seconds.
                    calendar.set(1970, 2-1, 1, hourOfDay, minute, 0);
                    reminder.time = calendar.getTimeInMillis()/1000l;
                    views.timeOfDayText.setText(String.format("%02d:%02d", hourOfDay, minute));
                }
            }, hourOfDay, minute);

        } else if (v.getId() == ViewIds.linearlayout_start_day) {
            // The picker opens at the stored start date, converted from seconds to milliseconds.
            dialogs.showDatePickerAt(new AccountHelper.DateSetCallback() {
                @Override
                public void onDateSet2(int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // The month from the callback is taken as one-based and shifted to Calendar's
                    // zero-based month. The start is midnight, so the first day is fully included.
                    calendar.set(year, month-1, dayOfMonth, 0, 0, 0);
                    reminder.startDate = calendar.getTimeInMillis()/1000l;
                    views.startDayText.setText(formatStartDate());
                }
            }, reminder.startDate * 1000l);
        } else if (v.getId() == ViewIds.linearlayout_end_day) {
            dialogs.showDatePickerAt(new AccountHelper.DateSetCallback() {
                @Override
                public void onDateSet2(int year, int month, int dayOfMonth) {
                    Calendar calendar = Calendar.getInstance();
                    // The end is set to 23:59:59 of the chosen day. That way, a start and end on
                    // the same day pass the end-before-start check and cover the whole day.
                    calendar.set(year, month-1, dayOfMonth,
                            23, 59, 59);
                    reminder.endDate = calendar.getTimeInMillis()/1000l;
                    views.endDayText.setText(formatEndDate());
                }
            }, reminder.endDate * 1000l);
        } else if (v.getId() == ViewIds.reminder_add_confirm) {
            // An empty bitmask means no weekday was chosen, so the reminder is not passed on and a
            // message is shown instead.
            if (reminder.weeks == 0){
                dialogs.showMessage(getString(StringResourceIds.reminder_select_day_of_week));
                return;
            }
            if (reminder.endDate < reminder.startDate) {
                dialogs.showMessage(getString(StringResourceIds.reminder_end_dates_tart_date_error));
                return;
            }
            Intent intent = new Intent(this, ReminderAddActivity.class);
            intent.putExtra("reminder", reminder);
            // course may still be null here if the load has not finished yet. The result of this
            // screen comes back through onActivityResult with request code 0.
            intent.putExtra("course", course);
            startActivityForResult(intent, 0);
        } else if (v.getId() == ViewIds.reminder_notice_relativeLayout) {
            // values not in the list preselect the third entry
            int selectedIdx = 2;
            // Maps the stored minutes to a position in the six-item list passed below, in the same
            // order: 0, 5, 10, 15, 30, 60.
            switch (reminder.noticeTime) {
                case 0:
                    selectedIdx = 0;
                    break;
                case 5:
                    selectedIdx = 1;
                    break;
                case 10:
                    selectedIdx = 2;
                    break;
                case 15:
                    selectedIdx = 3;
                    break;
                case 30:
                    selectedIdx = 4;
                    break;
                case 60:
                    selectedIdx = 5;
                    break;
            }
            dialogs.showSingleChoiceDialog(null, new AccountHelper.ChoiceCallback() {
                @Override
                public void onChoiceSelected(String selectedItem) {
                    // The chosen label is mapped back to minutes by comparing it with the same
                    // strings listed below, so the two lists must stay in step. A label that
                    // matches none of them updates the text but leaves noticeTime unchanged.
                    views.noticeText.setText(selectedItem);
                    if (selectedItem.equals(getString(StringResourceIds.reminder_scheduled_time))) {
                        reminder.noticeTime = 0;
                    } else if (selectedItem.equals(getString(StringResourceIds.reminder_minutes_ago, 5))) {
                        reminder.noticeTime = 5;
                    } else if (selectedItem.equals(getString(StringResourceIds.reminder_minutes_ago, 10))) {
                        reminder.noticeTime = 10;
                    } else if (selectedItem.equals(getString(StringResourceIds.reminder_minutes_ago, 15))) {
                        reminder.noticeTime = 15;
                    } else if (selectedItem.equals(getString(StringResourceIds.reminder_minutes_ago, 30))) {
                        reminder.noticeTime = 30;
                    } else if (selectedItem.equals(getString(StringResourceIds.reminder_minutes_ago, 60))) {
                        reminder.noticeTime = 60;
                    }
                }
            }, selectedIdx,
                    getString(StringResourceIds.reminder_scheduled_time),
                    getString(StringResourceIds.reminder_minutes_ago, 5),
                    getString(StringResourceIds.reminder_minutes_ago, 10),
                    getString(StringResourceIds.reminder_minutes_ago, 15),
                    getString(StringResourceIds.reminder_minutes_ago, 30),
                    getString(StringResourceIds.reminder_minutes_ago, 60));
        } else if (v.getId() == ViewIds.relativelyout_course_info) {
            // The picker returns its choice as course_id with request code 0, which
            // onActivityResult compares against the current courseId.
            Intent intent = new Intent(this, ReminderSelectCategoryActivity.class);
            intent.putExtra("reminder_id", reminder.id);
            startActivityForResult(intent, 0);
        } else if (v.getId() == ViewIds.reminder_delete) {
            dialogs.showOkMessage(getString(StringResourceIds.reminder_delete_event), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The delete runs on the shared background executor. Observers and alarms are
                    // refreshed only if markReminderDeleted reports success.
                    BaseApplication.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            boolean ret = app.dataStore.markReminderDeleted(reminder.id);
                            if (ret) {
                                DatabaseManager.notifyChange2("reminder");
                                reminderRepository.refreshAlarms(app.dataStore.getAllReminders());
                            }
                        }
                    });
                    // The activity closes right after the delete is queued, without waiting for it
                    // to finish and without setting a result.
                    finish();
                }
            });
        }
    }

    /**
     * In create mode nothing is saved here, because a new reminder is only passed on through the
     * confirm button. In edit mode the update is queued in the background and the activity
     * finishes without waiting.
     */
    public final void saveAndFinish() {
        if (isEditMode) {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // If the update succeeds, "reminder" observers are notified and the alarms are
                    // rebuilt from all stored reminders, so the new weekdays, time and active flag
                    // take effect.
                    boolean ret = app.dataStore.updateReminder(reminder);
                    if (ret) {
                        //notify changed
                        DatabaseManager.notifyChange2("reminder");
                        //update alarms
                        reminderRepository.refreshAlarms(app.dataStore.getAllReminders());
                    }
                }
            });
        }
        finish();
    }

    /**
     * Dates are stored in seconds and shown in the default locale and time zone as yyyy/MM/dd. A
     * new formatter is built on each call.
     */
    public String formatStartDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleDateFormat.format(reminder.startDate * 1000l);
    }

    public String formatEndDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        return simpleDateFormat.format(reminder.endDate * 1000l);
    }

    /**
     * Holds the views found by initViews and bindCourseInfo. The course title, image and tag
     * fields stay null until a course has been bound.
     */
    public static class ReminderViews {
        public FloatingActionButton sunButton ;
        public FloatingActionButton monButton ;
        public FloatingActionButton tueButton ;
        public FloatingActionButton wedButton ;
        public FloatingActionButton thuButton ;
        public FloatingActionButton friButton ;
        public FloatingActionButton satButton ;
        public LinearLayout timeOfDayLayout;
        public TextView timeOfDayText;
        public LinearLayout startDayLayout;
        public TextView startDayText;
        public LinearLayout endDayLayout;
        public TextView endDayText;
        public Button addConfirmButton;
        public FCardView courseInfoCard;
        public TextView courseTitleText;
        public ImageView courseImage;
        public TextView tag1Text;
        public TextView tag2Text;
        public TextView tag3Text;
        public LinearLayout addPartLayout;
        public LinearLayout editPartLayout;
        public RelativeLayout noticeLayout;
        public Switch activeSwitch;
        public TextView noticeText;
        public Button deleteButton;
    }

    /**
     * Delivers course-load results to the activity on the looper of the thread that created it,
     * which is the thread running onCreate.
     */
    public static class ReminderHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed activity alive. Messages
         * that arrive after it has been collected are dropped.
         */
        public WeakReference activityRef;
        public ReminderHandler(ReminderEditActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first. The activity is updated only if it is still reachable.
            super.dispatchMessage(msg);
            ReminderEditActivity reminderActivity = (ReminderEditActivity)activityRef.get();
            if (reminderActivity != null) {
                switch (msg.what) {
                    // course loaded
                    case 0:{
                        // Result code 0 carries the course under the "course" key. Binding it
                        // fills in the card.
                        reminderActivity.course = msg.getData().getParcelable("course");
                        reminderActivity.bindCourseInfo();
                        break;
                    }
                    // course not available yet, request it once
                    case 3:{
                        // Code 3 means the course is not available yet. The status request is sent
                        // only while no course is set and one has not been sent for this course
                        // id; courseLoadPending goes back to true only when onActivityResult
                        // switches to another course.
                        if (reminderActivity.course == null && reminderActivity.courseLoadPending) {
                            reminderActivity.courseLoadPending = false;
                            reminderActivity.reminderRepository.requestCourseStatus(reminderActivity.handler, reminderActivity.courseId);
                        }
                        break;
                    }
                }
            }
        }
    }
}
