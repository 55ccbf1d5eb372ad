/*
 * Shows a paged list of moment notifications fetched from the server, together with a thumbnail
 * map read from the local data store. Worker-thread tasks send what they get to a main-thread
 * handler, and the handler pushes `notifications` and `itemMap` into the adapter. `offset` and
 * `loading` tie the paging together: scrolling to the footer calls `loadNotifications`, and each
 * successful page moves `offset` forward. A change on the "dummy_delete_user_data" key closes the
 * screen. The offset, footer flag, last-seen value and list are saved and restored under matching
 * bundle keys, so no reload is needed after recreation.
 */
package jp.velberia.fitness.fitness.ui;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MomentNotificationAdapter;
import unnamed.NoticeItem;
import unnamed.MomentPageState;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class MomentNotificationActivity extends jp.velberia.fitness.fitness.ui.BaseActivity {

    RelativeLayout notificationLayout;
    private AccountHelper stateHelper;
    private NotificationHandler handler;
    /**
     * Count of notifications already taken from the server. It is sent as the paging offset, and
     * zero marks a fresh first-page load.
     */
    private int offset = 0;
    /**
     * Highest last-visible index that has triggered a load. Scrolling back up to the footer at a
     * lower index does not trigger another request.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set while a request is in flight, so scroll events that arrive meanwhile do not start a
     * second one.
     */
    private boolean loading = false;
    private ArrayList<NoticeItem> notifications;

    private HashMap<String, String> itemMap;
    private MomentNotificationAdapter adapter;

    /**
     * Built with a null handler, so `onChange` runs on whichever thread delivers the notification.
     * It only posts `EVENT_CLOSE` to the main-thread handler, which then finishes the activity.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(NotificationHandler.EVENT_CLOSE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_moment_notification);
        notifications = new ArrayList<>();
        stateHelper = new AccountHelper(this);
        // The handler is created here in `onCreate`, on the main thread, so every worker-thread
        // message is handled on the main thread. It must exist before `initViews`, because that
        // may start a load whose results are posted to it.
        handler = new NotificationHandler(this);

        initViews(savedInstanceState);

        loadItemMap();

        DatabaseManager.registerObserver("dummy_delete_user_data", contentObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DatabaseManager.unregisterObserver(contentObserver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outStatus) {
        super.onSaveInstanceState(outStatus);
        outStatus.putInt("offset", offset);
        outStatus.putBoolean("show_footer", adapter.isShowFooter());
        outStatus.putLong("id", adapter.getLastSeenTime());
        // These keys must match the ones read back in the restore branch of `initViews`.
        outStatus.putParcelableArrayList("notification", notifications);
    }

    private void loadItemMap() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The thumbnail read is done while holding the shared `MomentPageState` lock.
                // `EVENT_IMAGE` is sent only after release, so the handler sees a fully assigned
                // `itemMap`.
                MomentPageState.lock.lock();
                itemMap = app.dataStore.getVideoThumbnails();
                MomentPageState.lock.unlock();

                handler.sendEmptyMessage(NotificationHandler.EVENT_IMAGE);
            }
        });
    }

    private void loadNotifications() {
        if (loading) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            stateHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        // The blocking overlay covers only the first page. Later pages rely on the adapter footer
        // as their loading indicator.
        if (offset == 0) {
            stateHelper.showOverlay(notificationLayout);
        }

        loading = true;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getMomentNotifications(offset);
                if (result.code == 1) {
                    // handle result
                    Pair<ArrayList<NoticeItem>, Boolean> courseList =
                            (Pair<ArrayList<NoticeItem>, Boolean>) result.data;
                    if (courseList.first.size() == 0 && courseList.second) {
                        // Empty page while more pages remain: skip ahead and request the next page
                        offset += 10;
                        loading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadNotifications();
                            }
                        });
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setShowFooter(courseList.second);
                            // A zero offset means the list is being rebuilt from the start. The id
                            // of the newest item is then stored in preferences as the latest seen
                            // notice.
                            if (offset == 0) {
                                notifications.clear(); // Remove old data
                                if (courseList.first.size() != 0) app.preferences.setMomentNoticeData(courseList.first.get(0).id, false);
                            }
                            // The offset moves by the real page size. Example: offset 20 plus 7
                            // new items gives 27.
                            offset += courseList.first.size();
                            notifications.addAll(courseList.first);
                            loading = false;
                            handler.sendEmptyMessage(NotificationHandler.EVENT_SUCCESS);

                            // Tells observers of "dummy_moment_badge" that the seen state has
                            // changed.
                            DatabaseManager.notifyChange2("dummy_moment_badge");
                        }
                    });
                } else {
                    // there is something wrong happened
                    Message message = Message.obtain();
                    // The error text travels in `obj`, and the handler shows it only when it is a
                    // `String`.
                    message.what = NotificationHandler.EVENT_SHOW_ERROR;
                    message.obj = result.message;
                    handler.sendMessage(message);

                    loading = false;
                }
            }
        });
    }

    void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) findViewById(ViewIds.title_text);
        title.setText(getString(StringResourceIds.moment_notification_title));

        notificationLayout = (RelativeLayout) findViewById(ViewIds.notification_layout);
        RecyclerView notificationList = (RecyclerView) findViewById(ViewIds.notification_list);
        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItemPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager())
                                .findLastVisibleItemPosition();

                // The load fires only when the footer is shown and the last visible row is the
                // adapter's final row. Example: 10 notifications plus a footer give a count of 11,
                // so a last visible index of 10 triggers it.
                if (adapter != null && adapter.isShowFooter()
                        && lastVisibleItemPosition + 1 == adapter.getItemCount()
                        && lastVisibleItemPosition >= lastVisiblePosition) {
                    lastVisiblePosition = lastVisibleItemPosition;
                    loadNotifications();
                }
            }
        });

        notificationList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MomentNotificationAdapter(this);
        // Seeds the adapter with the last-seen value stored in preferences. On restore, the saved
        // value replaces it below.
        adapter.setLastSeenTime((Long) app.preferences.getMomentNoticeData().first);
        notificationList.setAdapter(adapter);

        if (savedInstanceState == null) {
            loadNotifications();
        } else {
            offset = savedInstanceState.getInt("offset");
            adapter.setShowFooter(savedInstanceState.getBoolean("show_footer"));
            adapter.setLastSeenTime(savedInstanceState.getLong("id"));
            // The restored list replaces the field, so later pages are appended to the same list
            // the adapter holds.
            notifications = savedInstanceState.getParcelableArrayList("notification");
            adapter.setItems(notifications);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs every worker result on the main thread. It holds the activity through a weak reference,
     * so pending messages do not keep a destroyed activity alive, and it drops them once the
     * activity is collected.
     */
    private static class NotificationHandler extends Handler {
        public static final int EVENT_SUCCESS = 0;
        public static final int EVENT_IMAGE = 1;
        public static final int EVENT_SHOW_ERROR = 2;
        public static final int EVENT_CLOSE = 3;

        private final WeakReference activityRef;

        public NotificationHandler(MomentNotificationActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The switch runs after the default dispatch and covers every message `what` this
            // activity sends.
            super.dispatchMessage(msg);

            // handle results
            MomentNotificationActivity activity = (MomentNotificationActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case EVENT_IMAGE:
                        activity.adapter.setThumbnailPaths(activity.itemMap);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case EVENT_SUCCESS:
                        // refresh the recyclerView
                        activity.stateHelper.dismissAll();
                        activity.adapter.setItems(activity.notifications);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case EVENT_SHOW_ERROR:
                        activity.stateHelper.dismissAll();
                        if (msg.obj != null && msg.obj instanceof String) {
                            String errorMessage = (String) msg.obj;
                            activity.stateHelper.showMessage(errorMessage);
                            Logger.error("MomentNotificationActivity", "Error happened: "
                                    + errorMessage);
                        }
                        break;
                    case EVENT_CLOSE:
                        activity.finish();
                    default:
                    	break;
                }
            }
        }
    }
}
