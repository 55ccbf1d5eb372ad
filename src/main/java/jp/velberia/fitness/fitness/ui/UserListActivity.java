/*
 * Shows a paged list of users, chosen by the "str_action" extra (followings, followers or
 * recommended users), with a search mode that swaps a separate result list into the same adapter.
 * Loads run on BaseApplication.executor: the worker rebuilds userInfos or searchUserInfos and then
 * posts to MessageHandler, which hands the list and footer flag to the adapter on the thread that
 * created the handler. offsets keeps one paging value for the main list and one for search, and
 * both are passed to the server calls. Followed ids come from the data store, are changed after
 * follow or unfollow calls and are pushed to the adapter. Two registered observers reload those
 * ids or close the screen.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.ColorRes;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DrawableRes;
import unnamed.LayoutRes;
import unnamed.LevelIconUtil;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.Moment;
import unnamed.SearchIds;
import unnamed.StringResourceIds;
import unnamed.UserListAdapter2;
import unnamed.ViewIds;

/**
 * Acts as its own search listener and as the adapter's follow-click listener, so query, close and
 * follow events all change this activity's state directly.
 */
public class UserListActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        UserListAdapter2.OnFollowClickListener {

    public Toolbar toolbar;
    public RelativeLayout listLayout;

    public AccountHelper uiHelper;
    public MessageHandler handler;

    public UserListAdapter2 adapter;

    /**
     * Main list; the adapter shows this one or searchUserInfos depending on searching, and both
     * are replaced by copies on each successful load.
     */
    public ArrayList<LevelIconUtil> userInfos;
    public ArrayList<LevelIconUtil> searchUserInfos;
    /**
     * Assigned on a worker thread by loadFollowIds and changed in place by followUser; the adapter
     * receives it only through MSG_GET_FOLLOW.
     */
    public ArrayList<Long> followIds;

    /**
     * 1 lists followings, 2 followers and 0 recommended users; 1 is used when the intent has no
     * "str_action". targetId is the user whose followings or followers are fetched, -1 if absent.
     */
    public int actionType;
    public long targetId;

    /**
     * A zero at the active index marks a first page: loadUsers then shows the overlay and lets the
     * request through even while another load is running.
     */
    public int[] offsets; //offsets list/search
    public String keyword = "";
    public boolean searching = false;

    /**
     * Footer flag of whichever list is not on screen, swapped with the adapter's flag in onClose.
     */
    public boolean otherShowFooter = false;
    /**
     * True from the start of a worker load until the end of its run; only checked when the active
     * offset is non-zero.
     */
    public boolean loading = false;
    /**
     * Highest last-visible position that triggered a page load; reset to 0 on each submit and on
     * close so a shorter list can page again.
     */
    public int lastPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_user_list);

        actionType = getIntent().getIntExtra("str_action", 1);
        targetId = getIntent().getLongExtra("str_id", -1L);

        uiHelper = new AccountHelper(this);
        // Created before loadFollowIds and loadUsers because their workers post to it.
        handler = new MessageHandler(this);

        userInfos = new ArrayList<>();
        searchUserInfos = new ArrayList<>();

        // Must exist before initViews, since loadUsers reads the active index.
        offsets = new int[]{0, 0};
        loadFollowIds();
        initViews(savedInstanceState);

        // Both observers are removed again in onDestroy.
        DatabaseManager.registerObserver("dummy_follow_ids", followObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", deleteObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DatabaseManager.unregisterObserver(followObserver);
        DatabaseManager.unregisterObserver(deleteObserver);
    }

    @Override
    public void onFollowClick(final int action, final long friendId) {
        // 1 follows at once; any other action value first asks for confirmation through a
        // snackbar, and only its click runs followUser with the same action.
        if(action == 1) {
            followUser(friendId, action);
        }
        else {
            uiHelper.showSnackbar(listLayout,
                    getString(StringResourceIds.moment_follow_cancel_hint),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            followUser(friendId, action);
                        }
                    });
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Typing alone never searches; only a submit does.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // A userId of -1 opens UserEntryActivity with str_type 1 instead of searching, and nothing
        // is loaded.
        if (app.userProfile.userId == -1) {
            Intent intent = new Intent(this, UserEntryActivity.class);
            intent.putExtra("str_type", 1);
            startActivity(intent);
            return false;
        }

        // A new keyword restarts search paging. Since onClose sets keyword to "", any non-empty
        // query after a close counts as new. Resubmitting the same keyword while offsets[1] is
        // non-zero calls loadUsers(false), which appends to the current results without the
        // overlay.
        if (!keyword.equals(s)) {
            offsets[1] = 0;
        }

        // The main list's footer is kept for onClose, and the scroll mark starts again.
        if (!searching) {
            otherShowFooter = adapter.isShowFooter();
        }
        lastPosition = 0;
        keyword = s;
        searching = true;
        loadUsers(offsets[1] == 0);

        return false;
    }

    @Override
    public boolean onClose() {
        // Undoes the white toolbar set by the search click listener in onCreateOptionsMenu.
        toolbar.setBackgroundColor(getResources().getColor(ColorRes.colorPrimary));
        toolbar.setNavigationIcon(DrawableRes.back_white2);

        keyword = "";
        lastPosition = 0;
        // Only the search results are cleared; offsets[1] is left as is and gets reset by the next
        // submit, because keyword is now empty.
        adapter.setUsers(userInfos);

        searchUserInfos.clear();

        // The footers are swapped back only when a search had replaced the main list's.
        if (searching) {
            // Example: search ended with the footer hidden while the main list had it shown; the
            // adapter gets true back and otherShowFooter holds false.
            boolean tempFlag = adapter.isShowFooter();
            adapter.setShowFooter(otherShowFooter);
            otherShowFooter = tempFlag;
        }
        searching = false;
        adapter.notifyDataSetChanged();

        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Everything saved here is read back in the restore branch of initViews; followIds is not
        // saved, as onCreate reloads it.
        outState.putBoolean("show_footer", adapter.isShowFooter());

        outState.putParcelableArrayList("user_info", userInfos);
        outState.putParcelableArrayList("search_user_info",
                searchUserInfos);

        outState.putIntArray("offset", offsets);
        outState.putString("keyword", keyword);
        outState.putBoolean("is_searching", searching);
        outState.putBoolean("other_show_footer", otherShowFooter);
    }

    /**
     * Sets the title from actionType (other values keep the layout's title), wires paging on
     * scroll, then either loads the first page or restores the saved lists without a network call.
     */
    public final void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(ViewIds.toolbar);
        switch (actionType) {
            case 1:
                toolbar.setTitle(StringResourceIds.moment_follow_title);
                break;

            case 2:
                toolbar.setTitle(StringResourceIds.moment_follower_title);
                break;

            case 0:
                toolbar.setTitle(StringResourceIds.moment_user_search);
                break;
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listLayout = findViewById(ViewIds.user_list_layout);
        RecyclerView userList = findViewById(ViewIds.user_list);
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because the list gets a LinearLayoutManager below.
                LinearLayoutManager manager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();

                int lastOfCurrent = manager.findLastVisibleItemPosition();

                // load the next page once the footer becomes visible
                if (adapter != null && adapter.isShowFooter() &&
                        lastOfCurrent == adapter.getItemCount() - 1 &&
                        lastOfCurrent >= lastPosition) {
                    // Equal positions also pass, so repeated callbacks at the same end position
                    // can call loadUsers again; with a non-zero offset those are dropped while
                    // loading is true.
                    lastPosition = lastOfCurrent;
                    loadUsers(false);
                }
            }
        });

        userList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new UserListAdapter2(this);
        adapter.setListener(this);
        userList.setAdapter(adapter);

        if (savedInstanceState == null) {
            loadUsers(true);
        }
        else {
            adapter.setShowFooter(savedInstanceState.getBoolean("show_footer"));

            // These replace the empty lists made in onCreate.
            userInfos = savedInstanceState.getParcelableArrayList("user_info");
            searchUserInfos = savedInstanceState.getParcelableArrayList("search_user_info");

            offsets = savedInstanceState.getIntArray("offset");
            keyword = savedInstanceState.getString("keyword");
            searching = savedInstanceState.getBoolean("is_searching");
            otherShowFooter = savedInstanceState.getBoolean("other_show_footer");

            // Shows the list that matches the restored mode, so a rotation during a search keeps
            // the results on screen.
            adapter.setUsers(searching ? searchUserInfos : userInfos);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Styles the search field and close icon; tapping the search icon turns the toolbar white,
        // and onClose restores it.
        getMenuInflater().inflate(MenuRes.search_menu, menu);

        MenuItem searchItem = menu.findItem(ViewIds.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        EditText searchEdit = searchView
                .findViewById(SearchIds.search_src_text);
        searchEdit.setTextColor(getResources().getColor(ColorRes.black));
        searchEdit.setHintTextColor(getResources().getColor(ColorRes.setting_line));

        ImageView searchCloseBtn = searchView
                .findViewById(SearchIds.search_close_btn);
        searchCloseBtn.setImageResource(DrawableRes.con_close);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbar.setBackgroundColor(getResources()
                        .getColor(ColorRes.white));
                toolbar.setNavigationIcon(DrawableRes.back_white_blue);
            }
        });

        // The recommended-users screen taps the search button in code, so the search field opens
        // as soon as the menu is built.
        if (actionType == 0) {
            ImageView searchButton = searchView
                    .findViewById(SearchIds.search_button);
            searchButton.performClick();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the stored "follow_ids" hash on the executor, parses it with Moment.parseIds, and
     * posts MSG_GET_FOLLOW so the adapter gets the ids on the handler's thread.
     */
    public final void loadFollowIds() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                followIds = Moment.parseIds(
                        app.dataStore.getHash("follow_ids"));
                handler.sendEmptyMessage(MessageHandler.MSG_GET_FOLLOW);
            }
        });
    }

    /**
     * Guards run in order: a non-first page while loading, a search with an empty keyword, then no
     * network (shown as a toast). The overlay appears only for first pages and is dismissed by the
     * handler's dismissAll on refresh or error. reset clears only the active list before the new
     * users are added.
     */
    public final void loadUsers(final boolean reset) {
        if (offsets[searching ? 1 : 0] != 0 && loading) {
            return;
        }

        if (searching && TextUtils.isEmpty(keyword)) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            uiHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        if (offsets[searching ? 1 : 0] == 0) {
            uiHelper.showOverlay(listLayout);
        }
        loading = true;
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = null;

                // The two flags passed to searchUsers are (true, false) for followings, (false,
                // true) for followers and (false, false) for recommended. Any other actionType
                // leaves result null and ends in MSG_ERROR without a message.
                switch (actionType) {
                    case 1:
                        if (searching) {
                            result = app.serverApi.searchUsers(
                                    keyword, offsets, true, false);
                        }
                        else {
                            result = app.serverApi.getFollowings(
                                    targetId, offsets);
                        }
                        break;

                    case 2:
                        if (searching) {
                            result = app.serverApi.searchUsers(
                                    keyword, offsets, false, true);
                        }
                        else {
                            result = app.serverApi.getFollowers(
                                    targetId, offsets);
                        }
                        break;

                    case 0:
                        if (searching) {
                            result = app.serverApi.searchUsers(
                                    keyword, offsets, false, false);
                        }
                        else {
                            result = app.serverApi.getRecommendedUsers(offsets);
                        }
                        break;
                }

                if (result != null) {
                    // Code 1 is success; data is then a pair of the page's users and whether to
                    // show the footer.
                    if (result.code == 1) {
                        @SuppressWarnings("unchecked")
                        Pair<ArrayList<LevelIconUtil>, Boolean> userData =
                                (Pair<ArrayList<LevelIconUtil>, Boolean>) result.data;

                        // The lists are copied, so the ones the adapter holds change only when
                        // the handler hands the new ones over.
                        userInfos = new ArrayList<>(userInfos);
                        searchUserInfos = new ArrayList<>(searchUserInfos);
                        if (reset) {
                            if (searching) {
                                searchUserInfos.clear();
                            }
                            else {
                                userInfos.clear();
                            }
                        }

                        // contains relies on LevelIconUtil equality, so a user already in the list
                        // is not added again; each check scans the whole list.
                        for (LevelIconUtil levelIconUtil : userData.first) {
                            if (searching) {
                                if (!searchUserInfos.contains(levelIconUtil)) {
                                    searchUserInfos.add(levelIconUtil);
                                }
                            }
                            else {
                                if (!userInfos.contains(levelIconUtil)) {
                                    userInfos.add(levelIconUtil);
                                }
                            }
                        }

                        // arg1 is the footer flag, set in the adapter by the handler.
                        handler.obtainMessage(MessageHandler.MSG_REFRESH, userData.second ? 1 : 0, 0).sendToTarget();
                    }
                    else {
                        // The handler shows obj only when it is a String.
                        Message message = Message.obtain();
                        message.what = MessageHandler.MSG_ERROR;
                        message.obj = result.message;
                        handler.sendMessage(message);
                    }
                }
                else {
                    handler.sendEmptyMessage(MessageHandler.MSG_ERROR);
                }

                // Cleared after the message is posted, whether the call succeeded or failed.
                loading = false;
            }
        });
    }

    /**
     * On code 1, action 1 adds friendId and any other action removes it; the list is written back
     * to "follow_ids" and MSG_GET_FOLLOW dismisses the progress and refreshes the adapter. A
     * failure posts the server message instead.
     */
    public final void followUser(final long friendId, final int action) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            uiHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        uiHelper.showProgress();

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi
                        .followUser(friendId, action, app.userProfile);

                if (result.code == 1) {
                    if (action == 1) {
                        followIds.add(friendId);
                    }
                    else {
                        // friendId is a long, so it boxes to Long and is removed by value, not by
                        // index.
                        followIds.remove(friendId);
                    }

                    app.dataStore.saveHash("follow_ids",
                            Moment.idsToString(followIds));

                    handler.sendEmptyMessage(MessageHandler.MSG_GET_FOLLOW);

                }
                else {
                    Message message = Message.obtain();
                    message.what = MessageHandler.MSG_ERROR;
                    message.obj = result.message;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * On each notification for the follow ids key, re-reads the ids through loadFollowIds.
     */
    public ContentObserver followObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            loadFollowIds();
        }
    };

    /**
     * Finishes the screen through MSG_DELETE, so finish runs on the handler's thread rather than
     * on the caller's.
     */
    public ContentObserver deleteObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            handler.sendEmptyMessage(MessageHandler.MSG_DELETE);
        }
    };

    /**
     * Static and holding only a weak reference, so pending messages do not keep the activity
     * alive; messages that arrive after it is collected are dropped. The default constructor binds
     * it to the looper of the thread that runs onCreate.
     */
    public static class MessageHandler extends Handler {
        private static final int MSG_REFRESH = 0;
        private static final int MSG_GET_FOLLOW = 1;
        private static final int MSG_ERROR = 2;
        private static final int MSG_DELETE = 3;

        public WeakReference activityRef;

        public MessageHandler(UserListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // super runs the default handling first; the switch below does the real work once the
            // activity is still reachable.
            super.dispatchMessage(msg);

            UserListActivity activity = (UserListActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MessageHandler.MSG_REFRESH:
                        activity.uiHelper.dismissAll();
                        // arg1 == 1 shows the footer, which the scroll listener needs before it
                        // loads another page.
                        activity.adapter.setShowFooter(msg.arg1 == 1);
                        // Picks the list by the mode at delivery time, so a result that arrives
                        // after onClose leaves the main list on screen.
                        activity.adapter.setUsers(activity.searching ?
                                activity.searchUserInfos : activity.userInfos);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_GET_FOLLOW:
                        activity.uiHelper.dismissAll();
                        activity.adapter.setFollowedIds(activity.followIds);
                        activity.adapter.notifyDataSetChanged();
                        break;

                    case MSG_ERROR:
                        activity.uiHelper.dismissAll();
                        // A null obj, as from a null server result, only dismisses the overlay or
                        // progress.
                        if (msg.obj instanceof String) {
                            String message = (String) msg.obj;
                            activity.uiHelper.showMessage(message);
                            Logger.log("UserListActivity", "Error happened!");
                        }
                        break;

                    case MSG_DELETE:
                        activity.finish();
                        break;
                }
            }

        }
    }
}
