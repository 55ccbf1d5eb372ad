/*
 * Keeps a list screen, a RecyclerView fed by MyPageAdapter, in step with local data. Observers
 * registered with DatabaseManager in onCreate and removed in onDestroy answer data changes by
 * posting MyPageHandler messages or by starting background work. Database and server calls run on
 * BaseApplication.executor and report back as handler messages that update the adapter and
 * dialogs. Reminders and their courses live in the state controller taken from StartActivity,
 * which both the worker tasks and the handler read and write. Loading starts only once the
 * activity is created and the page is visible, whichever happens second.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.EditProfileActivity;
import jp.velberia.fitness.fitness.ui.SerialNumberActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.UserDetailActivity;

public class MyPageFragment extends BaseFragment implements MyPageAdapter.MyPageListener {

    public MyPageAdapter adapter;
    public MyPageHandler handler;
    /**
     * Set by setUserVisibleHint; together with activityCreated it makes loading wait until the
     * adapter and state exist and the page is on screen.
     */
    public boolean visible = false;
    /**
     * True from onActivityCreated until onDestroy, so a visibility change after destruction starts
     * no loading.
     */
    public boolean activityCreated = false;

    /**
     * Registered under two DatabaseManager keys in onCreate, so a change to either one
     * re-evaluates whether the premium row shows.
     */
    public ContentObserver userDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(MyPageHandler.MSG_UPDATE_USER_DATA);
        }
    };

    public ContentObserver courseDetailObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshCourseDetails();
        }
    };

    public ContentObserver reminderObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Passing false means the reminders are always reloaded, even when some are already
            // held.
            updateSchedule(false);
        }
    };

    public ContentObserver noticeBadgeObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(MyPageHandler.MSG_UPDATE_NOTICE_BADGE);
        }
    };

    public ContentObserver premiumObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(MyPageHandler.MSG_UPDATE_PREMIUM);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the observers are registered, because their onChange bodies send
        // messages through it; built without a Looper argument, it binds to the thread running
        // onCreate.
        handler = new MyPageHandler(this);

        DatabaseManager.registerObserver("dummy_get_user_data", userDataObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", userDataObserver);
        DatabaseManager.registerObserver("course_detail", courseDetailObserver);
        DatabaseManager.registerObserver("reminder", reminderObserver);
        DatabaseManager.registerObserver("dummy_notice_badge", noticeBadgeObserver);
        DatabaseManager.registerObserver("dummy_premium", premiumObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_my_page, container, false);

        RecyclerView listView = (RecyclerView) view.findViewById(ViewIds.my_page_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The Boolean in the second slot of the notice data decides whether the badge starts
        // shown; MSG_UPDATE_NOTICE_BADGE reads it again later.
        adapter = new MyPageAdapter(getActivity(), this, (Boolean) app.preferences.getNoticeData().second);
        // The premium row shows only for a logged-in user without premium; the handler repeats the
        // same test on user-data and premium changes.
        adapter.setPremiumVisible(UserProfile.isLoggedIn(app) && !app.hasPremium());
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // updateSchedule, refreshCourseDetails and the handler all read reminders from this
        // controller, so it has to be set before any of them run.
        state = StartActivity.getOrCreateController((StartActivity) getActivity());

        // Reminders waiting in the controller go to the adapter, and the flag is cleared so they
        // are applied only once.
        if (state.hasReminderState) {
            state.hasReminderState = false;
            adapter.setCourses(state.getReminders(), state.getReminderCourses());
        }

        activityCreated = true;
        adapter.notifyDataSetChanged();

        // Handles the case where the page became visible before the activity was created;
        // setUserVisibleHint handles the reverse order.
        if (visible) {
            adapter.setProgramLists(app.preferences.getFitnessLevels(), app.preferences.getRunningLevels());
            updateSchedule(true);
            updateProfile();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code that onCouponClicked uses; only a successful result shows the
        // dialog, with 0 coins if the extra is absent.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                dialogHelper.showRankUpDialog(4, data.getIntExtra("get_coins", 0));
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;

        if (isVisibleToUser && activityCreated) {
            adapter.setProgramLists(app.preferences.getFitnessLevels(), app.preferences.getRunningLevels());
            updateSchedule(true);
            updateProfile();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityCreated = false;
        // Removes the five observers registered in onCreate.
        DatabaseManager.unregisterObserver(userDataObserver);
        DatabaseManager.unregisterObserver(courseDetailObserver);
        DatabaseManager.unregisterObserver(reminderObserver);
        DatabaseManager.unregisterObserver(noticeBadgeObserver);
        DatabaseManager.unregisterObserver(premiumObserver);
    }

    @Override
    public void onBmiNeeded() {
        dialogHelper.showOkMessage(getString(StringResourceIds.height_dialog_input), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MyPageFragment.this.startActivity(new Intent(MyPageFragment.this.getContext(), EditProfileActivity.class));
            }
        });
    }

    @Override
    public void onLevelRequired() {
        dialogHelper.showOkMessage(getString(StringResourceIds.weight_dialog_input), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogHelper.showWeightInputDefault((StartActivity) MyPageFragment.this.getActivity());
            }
        });
    }

    @Override
    public void onCouponClicked() {
        // The coins the coupon gave come back to onActivityResult.
        startActivityForResult(new Intent(getContext(), SerialNumberActivity.class).putExtra("str_is_coupons", true), 100);
    }

    @Override
    public void onProfileClicked() {
        // A user ID of -1 marks a profile without an ID, and then the tap does nothing.
        if (app.userProfile.userId != -1L) {
            if (app.userProfile.snsAccepted) {
                // ユーザー詳細画面へ
                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                intent.putExtra("str_id", app.userProfile.userId);
                startActivity(intent);
            } else {
                // 同意ダイアログ表示
                dialogHelper.showSnsPolicyDialog(new AccountHelper.ConsentCallback() {
                    @Override
                    public void onConsentChanged(boolean isSnsUseEnabled) {
                        // 同意時のみユーザー情報を更新する
                        if (isSnsUseEnabled) {
                            // On consent, refreshUserData saves it to the server, and
                            // MSG_USER_SETTING_SUCCESS then opens the same detail screen that an
                            // accepted profile opens directly.
                            refreshUserData();
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks the network on the calling thread and, if it is present, shows progress and sends a
     * profile edit on the executor whose params carry snsAccepted set to true, passing the flag
     * value 16384. A result code of 1 becomes MSG_USER_SETTING_SUCCESS and any other code becomes
     * MSG_REQUEST_FAILED; both handler cases close the progress dialog with dismissAll.
     */
    public final void refreshUserData() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        dialogHelper.showProgress();
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                UserProfile params = new UserProfile();
                params.snsAccepted = true;
                ApiResult result = app.serverApi.editProfile(16384, params, app.userProfile);
                if (result.code == 1) {
                    handler.sendEmptyMessage(MyPageHandler.MSG_USER_SETTING_SUCCESS);
                } else {
                    // Message.obtain leaves arg1 at 0, so the handler skips its arg1 == 9 branch
                    // and shows result.data, which it casts to String, unless that text is null or
                    // empty.
                    Message msg = Message.obtain();
                    msg.what = MyPageHandler.MSG_REQUEST_FAILED;
                    msg.obj = result.data;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Loads the course for each reminder's first course ID that the controller lacks, from the
     * local store or else by asking the server, and refreshes the list only when the controller's
     * course count grew. For reminders with course IDs "12,7" and "12" the set holds only 12; if
     * course 12 is already held, the count stays the same and no message is sent.
     */
    public final void refreshCourseDetails() {
        BaseApplication.executor.execute(new Runnable() {

            @Override
            public void run() {
                int prevCourseCount = state.getReminderCourses().size();
                Set<Integer> courseIds = new HashSet<>();
                // Each reminder's courseIds must begin with an integer, or parseInt throws on the
                // executor thread; the set drops repeats, so each course is looked up once.
                for (Reminder reminder : state.getReminders()) {
                    //リマインダーにコースIDが複数ある場合は、先頭のみを表示するため
                    courseIds.add(Integer.parseInt(reminder.courseIds.split(",", 0)[0]));
                }

                for (int courseId : courseIds) {
                    if (state.getReminderCourses().get(courseId) != null) continue;
                    Course course = app.dataStore.getCourseDetail(courseId);
                    // The server call's return value is not used here, so a course missing from
                    // the store adds nothing to the count on this pass.
                    if (course != null) {
                        state.putReminderCourse(courseId, course);
                    } else {
                        // コースのdetailがDBに入っていない場合は、サーバーからコース情報を取得する
                        app.serverApi.getCourseDetail(courseId);
                    }
                }

                // コースを取得した場合のみ更新
                if (prevCourseCount != state.getReminderCourses().size()) {
                    handler.sendEmptyMessage(MyPageHandler.MSG_REFRESH_LIST);
                }
            }
        });
    }

    /**
     * With force true, the reload is skipped whenever reminders are already held, so repeated
     * visibility changes reuse them. Example: with 3 reminders held, force true returns at once,
     * while force false fetches today's reminders again.
     */
    public final void updateSchedule(boolean force) {
        if (force && state.getReminders().size() != 0) {
            return;
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // リマインダー取得
                state.setReminders(app.dataStore.getRemindersForDay(Calendar.getInstance()));
                // Course loading runs as its own executor task, so the MSG_REFRESH_LIST sent below
                // can show the reminders before their courses arrive, and refreshCourseDetails
                // sends a second refresh if it adds any.
                if (state.getReminders().size() > 0) {
                    Collections.sort(state.getReminders(), new TimeOfDayComparator());
                    // コース情報を更新する（内部でリスト更新のハンドリングもする）
                    refreshCourseDetails();
                }

                // タイムスタンプを設定
                if (getActivity() != null) {
                    ((StartActivity) getActivity()).setTimestamp(System.currentTimeMillis());
                }

                // スケジュールセクションを更新する
                handler.sendEmptyMessage(MyPageHandler.MSG_REFRESH_LIST);
            }
        });
    }

    public final void updateProfile() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The weight-record count reaches the adapter from the executor thread, and no
                // notifyDataSetChanged follows here.
                adapter.setLevel(app.dataStore.countWeightRecords());
            }
        });
    }

    /**
     * Processes messages on the thread of the Looper it was bound to, and reaches the fragment
     * through a WeakReference so that queued messages do not keep a destroyed fragment in memory.
     */
    public static class MyPageHandler extends Handler {
        public WeakReference activityRef;

        static final int MSG_REQUEST_FAILED = 0;
        static final int MSG_UPDATE_USER_DATA = 1;
        static final int MSG_SHOW_COINS = 2;
        static final int MSG_REFRESH_LIST = 3;
        static final int MSG_UPDATE_NOTICE_BADGE = 4;
        static final int MSG_USER_SETTING_SUCCESS = 5;
        static final int MSG_UPDATE_PREMIUM = 6;

        public MyPageHandler(MyPageFragment activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            // Handling happens here, after super.dispatchMessage, rather than in handleMessage; if
            // the fragment has already been collected, the message is dropped.
            super.dispatchMessage(message);
            MyPageFragment fragment = (MyPageFragment) activityRef.get();
            if (fragment != null) {
                switch (message.what) {
                    case MSG_REFRESH_LIST:
                        fragment.adapter.setCourses(fragment.state.getReminders(), fragment.state.getReminderCourses());
                        fragment.adapter.notifyDataSetChanged();
                        break;

                    case MSG_UPDATE_NOTICE_BADGE:
                        Pair premium = fragment.app.preferences.getNoticeData();
                        fragment.adapter.setShowBadge((Boolean) premium.second);
                        fragment.adapter.notifyDataSetChanged();
                        break;


                    case MSG_REQUEST_FAILED:
                        fragment.dialogHelper.dismissAll();

                        // An arg1 of 9 records the current time as the login bonus time and tells
                        // the user that today's coins were already received; any other value shows
                        // the message text, skipping it when null or empty.
                        if (message.arg1 == 9) {
                            fragment.app.preferences.setLoginBonus(System.currentTimeMillis());
                            fragment.adapter.notifyDataSetChanged();
                            fragment.dialogHelper.showMessage(fragment.getString(StringResourceIds.already_received_coins_of_today));
                        } else {
                            String message_err = (String) message.obj;
                            if (!TextUtils.isEmpty(message_err)) {
                                fragment.dialogHelper.showMessage(message_err);
                                Logger.log("MyPageFragment", message_err);
                            }
                        }
                        break;

                    case MSG_UPDATE_USER_DATA:
                        fragment.adapter.setPremiumVisible(UserProfile.isLoggedIn(fragment.app) && !fragment.app.hasPremium());
                        fragment.adapter.notifyDataSetChanged();
                        break;

                    case MSG_SHOW_COINS:
                        fragment.dialogHelper.dismissAll();
                        fragment.adapter.notifyDataSetChanged();
                        // Passes kind 3 and the stored login bonus coin count to the rank-up
                        // dialog, after closing any open dialogs.
                        fragment.dialogHelper.showRankUpDialog(3, fragment.app.preferences.getLoginBonusCoin());
                        break;

                    case MSG_USER_SETTING_SUCCESS:
                        // Reached after refreshUserData succeeds: the progress dialog closes and
                        // the detail screen opens for the current user ID.
                        fragment.dialogHelper.dismissAll();
                        Intent intent = new Intent(fragment.getContext(), UserDetailActivity.class);
                        intent.putExtra("str_id", fragment.app.userProfile.userId);
                        fragment.startActivity(intent);
                        break;

                    case MSG_UPDATE_PREMIUM:
                        fragment.adapter.setPremiumVisible(UserProfile.isLoggedIn(fragment.app) && !fragment.app.hasPremium());
                        fragment.adapter.notifyDataSetChanged();
                        break;

                    default:
                }
            }
        }
    }

    /**
     * Orders reminders by time of day alone, in the default time zone and ignoring the date, so
     * 23:00 on one day sorts after 08:00 on the next.
     */
    public class TimeOfDayComparator implements Comparator {

        public TimeOfDayComparator() {
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            return compareTimeOfDay((Reminder) obj1, (Reminder) obj2);
        }


        // 時刻（時・分）のみで比較する
        public int compareTimeOfDay(Reminder sched1, Reminder sched2) {
            Calendar cal = Calendar.getInstance();
            // time holds seconds, hence the factor of 1000; the same Calendar is reused for both
            // reminders.
            cal.setTimeInMillis(sched1.time * 1000L);

            // Minutes since midnight: 09:30 gives 570 and 18:05 gives 1085, so comparing them in
            // that order returns -1.
            int time1 = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);

            cal.setTimeInMillis(sched2.time * 1000L);

            int time2 = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);

            if (time1 == time2) {
                return 0;
            } else if (time1 > time2) {
                return 1;
            } else {
                return -1;
            }

        }
    }
}
