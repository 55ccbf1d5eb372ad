/*
 * Shows the moments for one hash tag, which arrives as an intent extra, and loads them from the
 * server a page at a time as the list scrolls or is refreshed. Server calls and store reads run on
 * BaseApplication.executor. Their results come back as messages to MessageHandler, which updates
 * moments, likedIds, followIds and tagMap and refreshes MomentAdapter on the main thread. Like,
 * follow and delete actions first call the server and only then change local lists and the stored
 * id strings. Observers registered in onCreate reload the id lists when those stored ids change,
 * and a connectivity broadcast retries a pending next-page load.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ColorRes;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.Moment;
import unnamed.MomentAdapter;
import unnamed.MomentPageState;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * 美图列表Activity
 */
public class MomentListActivity extends BaseActivity implements MomentAdapter.OnMomentActionListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * The what codes MessageHandler switches on; each background task ends by sending one of them.
     */
    private static final int MSG_LOAD_COMPLETE = 0;
    private static final int MSG_LIKED_CLEARED = 1;
    private static final int MSG_LOAD_LIKED_IDS = 2;
    private static final int MSG_LOAD_FOLLOW_IDS = 3;
    private static final int MSG_LOAD_THUMBNAILS = 4;
    private static final int MSG_MOMENT_UNAVAILABLE = 5;
    private static final int MSG_ERROR = 6;
    private static final int MSG_MOMENT_DELETED = 7;

    private MessageHandler handler;
    private SwipeRefreshLayout refreshLayout;
    private MomentAdapter adapter;
    /**
     * Package-visible so that DeleteClickListener can show its confirm dialog through it.
     */
    AccountHelper dialogs;
    private ArrayList<Moment> moments;
    private RelativeLayout rootLayout;
    /**
     * Null until loadLikedIds first finishes; onLikeToggled does nothing while it is null.
     */
    private ArrayList<Long> likedIds;
    /**
     * Null until loadFollowIds first finishes; onFollowClicked ignores taps on other users while
     * it is null.
     */
    private ArrayList<Long> followIds;

    private String hashTag;
    /**
     * Number of moments fetched so far, sent as the start of the next non-refresh page request.
     */
    private int offset = 0;
    /**
     * True while a page request runs; non-refresh loads return while it is set, and a refresh
     * clears it first.
     */
    private boolean loading = false;
    /**
     * Set by the scroll listener when it asked for a next page at the end of the list; the
     * connectivity receiver retries only then.
     */
    private boolean canLoadMore = false;
    /**
     * Farthest last-visible position that started a page load, so scrolling back up and down again
     * does not request the same page twice.
     */
    private int lastPosition = 0;
    private HashMap tagMap;
    /**
     * Blocks a second like toggle until the running like request has finished.
     */
    private boolean actionPending = false;

    /**
     * Reloads the followed ids each time dummy_follow_ids is notified, including after
     * updateFollow's own notify.
     */
    private ContentObserver followIdsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadFollowIds();
        }
    };

    /**
     * Reloads the liked ids each time dummy_like_ids is notified, as onLikeToggled does after a
     * successful like.
     */
    private ContentObserver likeIdsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadLikedIds();
        }
    };

    /**
     * When dummy_delete_user_data is notified, the handler empties both id lists and redraws.
     */
    private ContentObserver userDataObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(MSG_LIKED_CLEARED);
        }
    };

    /**
     * On any connectivity change, retries the next page if the last scroll to the end asked for
     * one; before initViews has built the adapter it does nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }

            if (canLoadMore) {
                loadMoments(false, false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_moment_list);
        // Used for the toolbar title and for every page request.
        hashTag = getIntent().getStringExtra("str_hash_tag");
        moments = new ArrayList<>();
        dialogs = new AccountHelper(this);
        // Made before initViews, because initViews may start the first load, whose result is sent
        // to this handler.
        handler = new MessageHandler(this);
        initViews(savedInstanceState);
        DatabaseManager.registerObserver("dummy_delete_user_data", userDataObserver);
        DatabaseManager.registerObserver("dummy_like_ids", likeIdsObserver);
        DatabaseManager.registerObserver("dummy_follow_ids", followIdsObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 the overload that takes a receiver export flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(connectivityReceiver, filter, RECEIVER_EXPORTED);
        } else {
            registerReceiver(connectivityReceiver, filter);
        }
        // Each load runs in the background and hands its result to the adapter through the handler
        // when done.
        loadLikedIds();
        loadFollowIds();
        loadTagMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in onCreate.
        DatabaseManager.unregisterObserver(userDataObserver);
        DatabaseManager.unregisterObserver(likeIdsObserver);
        DatabaseManager.unregisterObserver(followIdsObserver);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onRefresh() {
        // Rereads page 0 and replaces the list, even while a next-page load is still running.
        loadMoments(false, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // initViews restores these four values and skips the first network load.
        outstate.putParcelableArrayList("moments", moments);
        outstate.putInt("offset", offset);
        outstate.putInt("last_position", lastPosition);
        outstate.putBoolean("show_footer", adapter.isHasMore());
    }

    @Override
    public void onLikeToggled(final Moment moment, int action) {

        // Returns while the liked ids are not loaded yet, and ignores taps while an earlier like
        // request is pending.
        if (likedIds == null) {
            return;
        } else if (!actionPending) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                dialogs.showToastResource(StringResourceIds.network_error);
                return;
            }

            actionPending = true;
            // Action 1 adds a like, any other value removes one. The count changes before the
            // request so that the server gets the new value: 5 likes and action 1 sends 6.
            if (action == 1) {
                moment.likeCount++;
            } else {
                moment.likeCount--;
            }

            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {

                    //通知服务器刷新点赞数
                    ApiResult result = app.serverApi.likeMoment(moment.serverId, moment.likeCount, action);

                    // Code 1 means success.
                    if (result.code == 1) {
                        //更新点赞Id
                        // A new list is built so the one the adapter holds is never changed here.
                        ArrayList<Long> ids = new ArrayList<>(likedIds);
                        if (action == 1) {
                            ids.add(Long.valueOf(moment.serverId));
                        } else {
                            ids.remove(Long.valueOf(moment.serverId));
                        }
                        // The handler reads this field when MSG_LOAD_LIKED_IDS arrives, so it is
                        // set before that message is sent.
                        likedIds = ids;

                        //更新adapter并且持久化到本地
                        handler.sendEmptyMessage(MSG_LOAD_LIKED_IDS);
                        // Stored as one string; the dummy_like_ids notify also makes
                        // likeIdsObserver reload the list from the store.
                        app.dataStore.saveHash("liked_moments", Moment.idsToString(likedIds));
                        DatabaseManager.notifyChange2("moment");
                        DatabaseManager.notifyChange2("dummy_like_ids");

                    } else if (result.code == 4) {
                        // the moment is no longer available
                        app.dataStore.deleteMoment(moment.serverId);
                        Message message = Message.obtain();
                        message.what = MSG_MOMENT_UNAVAILABLE;
                        // The moment goes with the message, so the dialog removes the entry that
                        // matches its id (Moment.equals) wherever the list holds it then.
                        message.obj = new Pair<>(result.message, moment);
                        handler.sendMessage(message);
                    } else {
                        // Any other failure takes the local count back and shows the error.
                        if (action == 1) {
                            moment.likeCount--;
                        } else {
                            moment.likeCount++;
                        }
                        Message message = Message.obtain();
                        message.what = MSG_ERROR;
                        message.obj = result.message;
                        handler.sendMessage(message);
                        handler.sendEmptyMessage(MSG_LOAD_LIKED_IDS);
                    }

                    // Cleared after all three branches, which lets the next like toggle through.
                    actionPending = false;
                }
            });
        }
    }

    /**
     * Called from DeleteConfirmListener once the user has confirmed. The progress dialog is closed
     * by dismissAll when the handler gets MSG_MOMENT_DELETED or MSG_ERROR.
     */
    void deleteMoment(final Moment moment) {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogs.showToastResource(StringResourceIds.network_error);

        } else {
            dialogs.showProgress();
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ApiResult result = app.serverApi.deleteMoment(moment.serverId, app.userProfile);


                    if (result.code == 1) {
                        // The handler removes the moment on the main thread.
                        handler.obtainMessage(MSG_MOMENT_DELETED, moment).sendToTarget();
                    } else {
                        // arg1 stays 0, so the handler leaves the refresh spinner alone.
                        Message message = Message.obtain();
                        message.what = MSG_ERROR;
                        message.obj = result.message;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Action 1 follows the moment's author and 2 unfollows, as onFollowClicked passes them. After
     * success the list is stored and notified, and followIdsObserver reloads it and hands it to
     * the adapter.
     */
    private void updateFollow(final Moment moment, final int action) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogs.showToastResource(StringResourceIds.network_error);
        } else {
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    ApiResult result = app.serverApi.followUser(moment.userId, action, app.userProfile);
                    if (result.code == 1) {
                        if (action == 1) {
                            followIds.add(Long.valueOf(moment.userId));
                        } else {
                            followIds.remove(Long.valueOf(moment.userId));
                        }
                        app.dataStore.saveHash("follow_ids", Moment.idsToString(followIds));
                        DatabaseManager.notifyChange2("dummy_follow_ids");
                    } else {
                        final Message message = Message.obtain();
                        message.what = MSG_ERROR;
                        message.obj = result.message;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    private void loadFollowIds() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The stored string is parsed into a new list that replaces the field, which
                // MSG_LOAD_FOLLOW_IDS then gives to the adapter.
                followIds = Moment.parseIds(app.dataStore.getHash("follow_ids"));
                handler.sendEmptyMessage(MSG_LOAD_FOLLOW_IDS);
            }
        });
    }

    private void loadLikedIds() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Same steps as loadFollowIds, for the liked moment ids under liked_moments.
                likedIds = Moment.parseIds(app.dataStore.getHash("liked_moments"));
                handler.sendEmptyMessage(MSG_LOAD_LIKED_IDS);
            }
        });
    }

    private void loadTagMap() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The thumbnail map is read while MomentPageState.lock is held.
                MomentPageState.lock.lock();
                tagMap = app.dataStore.getVideoThumbnails();
                MomentPageState.lock.unlock();
                handler.sendEmptyMessage(MSG_LOAD_THUMBNAILS);
            }
        });
    }

    /**
     * showOverlay covers the layout and disables swipe refresh, as the first load does; refresh
     * reads page 0 and replaces the list.
     */
    private void loadMoments(final boolean showOverlay, final boolean refresh) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialogs.showToastResource(StringResourceIds.network_error);

        } else {

            // A refresh goes ahead even if a load is running; a next-page load returns in that
            // case.
            if (refresh) {
                loading = false;
            } else {
                if (loading) {
                    return;
                }
            }

            if (showOverlay) {
                dialogs.showOverlay(rootLayout);
                refreshLayout.setEnabled(false);
            }

            loading = true;
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // A refresh reads the first page again.
                    ApiResult result = app.serverApi.getMomentsByHashTag(refresh ? 0 : offset, hashTag);
                    Message message = Message.obtain();
                    // arg1 tells the handler to stop the refresh spinner, for success and error
                    // alike.
                    message.arg1 = (refresh ? 1 : 0);

                    if (result.code == 1) {
                        // arg2 tells the handler that an overlay load replaces the list.
                        message.arg2 = (showOverlay ? 1 : 0);
                        // result.data is a pair of this page's moments and a flag saying whether
                        // more pages exist; the handler puts both in the list on the main thread.
                        message.obj = result.data;

                        if (showOverlay || refresh) {
                            // An overlay load or a refresh replaces the whole list, restarts the
                            // offset at its size and resets the scroll mark.
                            offset = ((Pair<ArrayList<Moment>, Boolean>) result.data).first.size();
                            // Example: offset 20 and a next page of 10 gives 30, while a refresh
                            // that returns 10 sets it to 10.
                            lastPosition = 0;
                        } else {
                            offset += ((Pair<ArrayList<Moment>, Boolean>) result.data).first.size();
                        }

                        message.what = MSG_LOAD_COMPLETE;

                    } else {
                        // On error, offset stays the same, so the same page is asked for again
                        // next time.
                        message.what = MSG_ERROR;
                        message.obj = result.message;
                    }

                    handler.sendMessage(message);
                    // Cleared only after the message is sent, so another next-page load cannot
                    // start while this result is still on its way.
                    loading = false;
                }
            });
        }
    }

    private void initViews(Bundle savedState) {
        final Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText("#" + hashTag);
        rootLayout = (RelativeLayout) findViewById(ViewIds.moment_list_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeResources(ColorRes.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView momentList = (RecyclerView) findViewById(ViewIds.moment_list);
        // Asks for the next page when the last visible item is the adapter's last item, more pages
        // exist, and that position is not below the saved mark. Example: 21 items with the mark at
        // 0; reaching position 20 sets the mark to 20 and loads, while stopping at 19 sets
        // canLoadMore false.
        momentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Local variable that hides the field; the field is reached through
                // MomentListActivity.this.
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                if (adapter != null) {
                    if (adapter.isHasMore()) {
                        if (lastPosition == adapter.getItemCount() - 1) {
                            if (lastPosition >= MomentListActivity.this.lastPosition) {
                                MomentListActivity.this.lastPosition = lastPosition;
                                loadMoments(false, false);
                                canLoadMore = true;
                            } else {
                                canLoadMore = false;
                            }

                        } else {
                            canLoadMore = false;
                        }

                    } else {
                        canLoadMore = false;
                    }
                } else {
                    canLoadMore = false;
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        momentList.setLayoutManager(layoutManager);
        adapter = new MomentAdapter(this, false);
        adapter.setActionListener(this);
        momentList.setAdapter(adapter);

        // A fresh start loads the first page under the overlay; a restored state reuses the saved
        // list without a network call.
        if (savedState == null) {
            loadMoments(true, false);
        } else {
            moments = savedState.getParcelableArrayList("moments");
            offset = savedState.getInt("offset");
            lastPosition = savedState.getInt("last_position");
            adapter.setHasMore(savedState.getBoolean("show_footer"));
            adapter.setMoments(moments);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFollowClicked(final Moment moment) {

        final long userId = moment.userId;

        // Tapping your own moment offers a delete through a snackbar that opens the confirm
        // dialog. For others, an unfollow asks first through a snackbar, while a follow starts at
        // once.
        if (userId == app.userProfile.userId) {
            dialogs.showSnackbar(rootLayout, getString(StringResourceIds.moment_delete_confirm),
                    new DeleteClickListener(this, moment));
        } else {
            if (followIds == null) {
                return;
            } else if (followIds.contains(userId)) {
                String cancelMessage = getString(StringResourceIds.moment_follow_cancel_hint);
                dialogs.showSnackbar(rootLayout, cancelMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateFollow(moment, 2);
                    }
                });
            } else {
                updateFollow(moment, 1);
            }
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep it in memory; once the
     * activity is collected, messages are dropped.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<MomentListActivity> activityRef;

        private MessageHandler(final MomentListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(final Message msg) {
            // The default dispatch runs first, then the switch below acts on msg.what.
            super.dispatchMessage(msg);
            final MomentListActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    case MSG_MOMENT_UNAVAILABLE:
                        // the message is recycled after dispatch, so keep the moment
                        final Pair<String, Moment> unavailable = (Pair<String, Moment>) msg.obj;
                        activity.dialogs.showMessageWithListener(
                                unavailable.first,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // remove matches by Moment.equals, and does nothing if the
                                        // entry is already gone.
                                        activity.moments.remove(unavailable.second);
                                        activity.adapter.setMoments(activity.moments);
                                        activity.adapter.notifyDataSetChanged();
                                    }
                                });
                        break;
                    case MSG_LOAD_COMPLETE:

                        // Only refresh results stop the swipe spinner; overlay and next-page loads
                        // never start it.
                        if (msg.arg1 == 1 && activity.refreshLayout != null && activity.refreshLayout.isRefreshing()) {
                            activity.refreshLayout.setRefreshing(false);
                        }

                        // Closes the overlay or progress shown when the load started.
                        activity.dialogs.dismissAll();
                        // arg1 (refresh) or arg2 (overlay) replaces the list; a next page adds the
                        // moments not listed yet.
                        Pair<ArrayList<Moment>, Boolean> page = (Pair<ArrayList<Moment>, Boolean>) msg.obj;
                        if (msg.arg1 == 1 || msg.arg2 == 1) {
                            activity.moments = page.first;
                        } else {
                            // The contains check skips moments already listed, such as ones that
                            // show up again on the next page when the server list has shifted.
                            for (Moment moment : page.first) {
                                if (!activity.moments.contains(moment)) {
                                    activity.moments.add(moment);
                                }
                            }
                        }
                        // The more-pages flag drives both the footer and the scroll listener's
                        // decision to load.
                        activity.adapter.setHasMore(page.second);
                        activity.adapter.setMoments(activity.moments);
                        activity.adapter.notifyDataSetChanged();
                        // Turns swipe refresh back on after an overlay load turned it off.
                        activity.refreshLayout.setEnabled(true);
                        break;
                    case MSG_LOAD_LIKED_IDS:
                        activity.adapter.setLikedIds(activity.likedIds);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_LOAD_FOLLOW_IDS:
                        activity.adapter.setFollowedIds(activity.followIds);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_LOAD_THUMBNAILS:
                        activity.adapter.setThumbnails(activity.tagMap);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_LIKED_CLEARED:
                        // Both lists are cleared in place and then handed to the adapter again.
                        activity.likedIds.clear();
                        activity.followIds.clear();
                        activity.adapter.setFollowedIds(activity.followIds);
                        activity.adapter.setLikedIds(activity.likedIds);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_ERROR:

                        // Same spinner rule as a successful load, since loadMoments errors also
                        // carry arg1.
                        if (msg.arg1 == 1 && activity.refreshLayout != null && activity.refreshLayout.isRefreshing()) {
                            activity.refreshLayout.setRefreshing(false);
                        }

                        activity.dialogs.dismissAll();

                        // Only a String payload is shown and logged; other errors just close
                        // dialogs.
                        if (msg.obj instanceof String) {
                            String errorMessage = (String) msg.obj;
                            activity.dialogs.showMessage(errorMessage);
                            Logger.error("MomentListActivity", "Error happened: " + errorMessage);
                        }

                        // Turns swipe refresh back on after a failed overlay load.
                        activity.refreshLayout.setEnabled(true);
                        break;

                    case MSG_MOMENT_DELETED:
                        // remove uses Moment.equals to find the entry.
                        activity.moments.remove(msg.obj);
                        activity.adapter.setMoments(activity.moments);
                        activity.dialogs.dismissAll();
                        activity.adapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
