/*
 * Drives a tabbed, paged media list. Tabs come from stored JSON. Each tab's pages are fetched on a
 * background executor, and the results go back through MediaHandler, which updates the adapter on
 * the main thread. Per-tab data lives in the shared state controller set in onActivityCreated, so
 * loadPage cannot run before that. Connectivity broadcasts, database changes, tab selection,
 * visibility changes and scrolling to the last item trigger reloads or refreshes, while the
 * loading flags allow one request in flight per tab.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.StartActivity;

/**
 * Shows one media list per tab. Each tab index ("tag") has its own contents, offset, banners and
 * footer state in state, loaded 10 items per page.
 */
public class MediaFragment extends BaseFragment {
    public TabLayout tabLayout;
    public MediaAdapter adapter;
    public RelativeLayout mediaLayout;
    public ArrayList<String> tabKeys = new ArrayList<>();
    /**
     * Created in onCreate. Background loads and the content observer post their results to it, so
     * UI updates run on the thread that created the fragment.
     */
    public MediaHandler handler;
    /**
     * True from onActivityCreated until onDestroy. Together with visible, it gates the receiver,
     * the tab listener and the visibility reload.
     */
    public boolean created = false;
    public boolean visible = false;
    /**
     * Highest last-visible index that has triggered a page load in the current tab. Tab selection
     * resets it to 0 so that the new tab can page from its start.
     */
    public int scrollPosition = 0;
    /**
     * One in-flight flag per tab, sized in initTabs to the tab count and indexed by tag.
     */
    public boolean[] loading;

    /**
     * Reloads the current tab on connectivity changes, but only after setup and while visible.
     * loadPage itself shows the offline toast.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter == null) {
                return;
            }
            if (created && visible) {
                loadPage(state.getCurrentTag(), false);
            }
        }
    };

    /**
     * Built without a handler, so onChange may arrive off the main thread. Posting message 1 moves
     * the ads refresh onto the handler.
     */
    public ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.sendEmptyMessage(1);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new MediaHandler(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The export-flag overload exists only from API 33, so older versions use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getContext().registerReceiver(connectivityReceiver, intentFilter);
        }

        // One observer watches three database keys, and a change to any of them refreshes the ads
        // flag.
        DatabaseManager.registerObserver("dummy_premium", contentObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", contentObserver);
        DatabaseManager.registerObserver("dummy_get_user_data", contentObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_media, container, false);
        mediaLayout = (RelativeLayout) view.findViewById(ViewIds.media_layout);
        tabLayout = (TabLayout)view.findViewById(ViewIds.tabs);
        tabLayout.setOnTabSelectedListener(new TabSelectListener());
        RecyclerView list = (RecyclerView) view.findViewById(ViewIds.media_list);
        // Loads the next page when the last item becomes visible. scrollPosition only grows within
        // a tab, e.g. after index 9 it triggers, then again at 19 once 20 items exist.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                if (adapter != null && adapter.canLoadMore() && lastVisibleItemPosition == adapter.getItemCount() - 1) {
                    if (lastVisibleItemPosition >= scrollPosition) {
                        scrollPosition = lastVisibleItemPosition;
                        loadPage(state.getCurrentTag(), false);
                        app.sessionTracker.trackEvent("content", "content loadmore");
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new MediaAdapter(getContext());
        // Ads show only for a logged-in user without premium. Message 1 recomputes this later.
        adapter.setShowAds(UserProfile.isLoggedIn(app) && !app.hasPremium());
        list.setAdapter(adapter);
        return view;
    }

    /**
     * Builds tabs from stored JSON in parsed order. Tab position i matches tabKeys.get(i),
     * loading[i] and state tag i. Null or empty JSON returns before any tab or flag is
     * created.
     */
    public final void initTabs() {
        String tabJson;
        tabJson = app.preferences.getMediaTags();

        if (TextUtils.isEmpty(tabJson)) {
            return;
        }

        LinkedHashMap<String, String> tabNames = ResponseParser.parsePageNameMap(tabJson);
        int size = tabNames.size();
        loading = new boolean[size];
        for (int i = 0; i != size; i++) {
            loading[i] = false;
        }
        // More than three tabs scroll, and three or fewer share the width.
        tabLayout.setTabMode(size > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Starts on the first tab unless a saved tab is restored, and makes sure per-tab state
        // exists for every index.
        if (!state.hasTagState) {
            state.setCurrentTag(0);
        }
        state.ensureTagCapacity(size);

        Set<Map.Entry<String, String>> entries = tabNames.entrySet();

        for (Map.Entry<String, String> entry : entries) {
            TabLayout.Tab tab = tabLayout.newTab();

            tab.setText(entry.getValue());

            tabKeys.add(entry.getKey());
            tabLayout.addTab(tab);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // state must be set first, because initTabs and loadPage both read it.
        state = StartActivity.getOrCreateController((StartActivity)getActivity());
        initTabs();
        // When restoring a saved tab, its banners, footer and contents are shown at once from
        // state, and the flag is cleared so the restore is applied only once.
        if (state.hasTagState) {
            state.hasTagState = false;
            int tag = state.getCurrentTag();
            TabLayout.Tab tab = tabLayout.getTabAt(tag);
            tab.select();
            adapter.setBanners(state.getBanners(tag));
            adapter.setFooterShown(state.isFooterShown(tag));
            adapter.setData(state.getContents(tag),
                    state.getMediaBlocks(tag));
            adapter.notifyDataSetChanged();
        }
        created = true;
        // The first load starts here only if the fragment is already visible and this is not a
        // restore. Otherwise a visibility change or a tab selection starts it.
        if (this.visible && savedInstanceState == null) {
            this.loadPage(state.getCurrentTag(), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With created false, the tab listener and visibility changes no longer start loads.
        created = false;
        // Undoes the registrations made in onCreate, which are tied to this fragment's lifetime.
        getContext().unregisterReceiver(connectivityReceiver);
        DatabaseManager.unregisterObserver(contentObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Needs created and state, both set in onActivityCreated. Before that, only visible is
        // recorded.
        if (visible && created && state != null && state.hasContentOffsets()) {
            loadPage(state.getCurrentTag(), false);
        }
    }

    /**
     * Shows a tab from cache or fetches its next page. The cache is used when the offset is 0 or
     * force is set, and contents and blocks are both non-empty. For example, selecting a tab
     * (force) that already has data just redraws it. Otherwise the method checks the network,
     * stops when the offset is past the loaded count or there are no tabs, shows the overlay for a
     * first page, and starts at most one background request per tab.
     */
    public final void loadPage(final int tag, boolean force) {
        if ((state.getContentOffset(tag) == 0 || force == true)
                && state.getContents(tag).size() != 0 && state.getMediaBlocks(tag).size() != 0) {
            // Data of this tab is already cached, show it without a request
            adapter.setData(state.getContents(tag),
                    state.getMediaBlocks(tag));
            adapter.setBanners(state.getBanners(tag));
            adapter.setShowBanners(!(state.getBanners(tag).size() == 0));
            adapter.notifyDataSetChanged();
            return;
        }

        // No cached data, or the next page is requested
        if (!NetworkUtils.isNetworkAvailable(getContext())) { // On device network disconnected
            dialogHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        // Stops when the offset is past the number of items held, for example offset 20 with 10
        // items, or when no tab keys exist.
        if (state.getContentOffset(tag) > state.getContents(tag).size() || tabKeys.size() == 0) {
            return;
        }

        // The blocking overlay appears only for a tab's first page. Later pages load without it.
        if (state.getContentOffset(tag) == 0) {
            dialogHelper.showOverlay(mediaLayout);
        }


        // If a request for this tab is already running, this call does nothing. The flag is
        // cleared once the result message is posted.
        if (loading[tag]) {
            return;
        }

        loading[tag] = true;

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();

                // Runs on the executor and reads the offset at request time, so an offset advanced
                // by an earlier request is picked up.
                ApiResult result = app.serverApi.getContents(state.getContentOffset(tag),
                        10, tabKeys.get(tag));

                // Code 1 means success. data maps each section tag to its item list, in response
                // order.
                if (result.code == 1) {
                    LinkedHashMap<MediaTag, ArrayList<?>> mediaMap = (LinkedHashMap<MediaTag, ArrayList<?>>) result.data;

                    // Blocks are rebuilt from each response, so the block count reflects only the
                    // latest page.
                    state.getMediaBlocks(tag).clear();
                    ArrayList<ContentItem> mediaItems = new ArrayList<>();

                    int sectionIndex = 0;

                    for (Map.Entry<MediaTag, ArrayList<?>> entry : mediaMap.entrySet()) {

                        // Type 1 sections hold banners and type 2 sections hold list items. Any
                        // other type is ignored.
                        if (entry.getKey().type == 1) {
                            state.setBanners((ArrayList<ContentItem>)entry.getValue(), tag);
                            continue;
                        }

                        if (entry.getKey().type == 2) {
                            ArrayList<ContentItem> data = (ArrayList<ContentItem>) entry.getValue();
                            // On a first page, the leading item of each section records its
                            // section index. For example, the first item of the second section
                            // gets position 1.
                            if (state.getContentOffset(tag) == 0) {
                                if (data.size() != 0) {
                                    data.get(0).position = sectionIndex;
                                }
                            }
                            mediaItems.addAll(data);
                            state.getMediaBlocks(tag).add(entry.getKey());
                            sectionIndex++;
                        }
                    }

                    // A single section is treated as a paged list: a first page replaces the
                    // contents and later pages append. arg2 is 1 only for a first page, which
                    // tells the handler to refresh banners.
                    if (state.getMediaBlocks(tag).size() == 1) {
                        int forcedPosition = state.getContentOffset(tag);
                        msg.arg2 = forcedPosition == 0 ? 1 : 0;
                        if (forcedPosition == 0) {
                            state.setContents(mediaItems, tag);
                        } else {
                            state.getContents(tag).addAll(mediaItems);
                        }

                        // Exactly 10 items means more may follow, so the offset advances by 10 and
                        // the footer stays. For example, 7 items leave the offset unchanged and
                        // hide the footer.
                        boolean hasMore = mediaItems.size() == 10 ? true : false;

                        if (hasMore) {
                            state.setContentOffset(state.getContentOffset(tag)+10, tag);
                        }
                        adapter.setFooterShown(hasMore);
                        state.setFooterShown(hasMore, tag);
                    } else {
                        // With several sections or none, the response replaces the contents and
                        // the offset is not advanced.
                        state.setContents(mediaItems, tag);
                    }
                    msg.what = 0;
                    // arg1 is the block count of the currently selected tab, which differs from
                    // tag if the user switched tabs during the request.
                    msg.arg1 = state.getMediaBlocks(state.getCurrentTag()).size();

                } else {
                    msg.what = 2; // message.what == 2 : error
                    msg.obj = result.message;
                }
                MediaFragment.this.handler.sendMessage(msg);
                // Cleared after the result is posted, so the next page for this tab can be
                // requested.
                loading[tag] = false;
            }
        });
    }

    public class TabSelectListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Ignored before setup or while hidden. Otherwise it switches the current tag,
            // restarts scroll tracking, shows the new tab's footer, then forces loadPage so cached
            // data is shown or fetched.
            if (created && visible) {
                state.setCurrentTag(tab.getPosition());
                scrollPosition = 0;
                adapter.setFooterShown(state.isFooterShown(state.getCurrentTag()));
                // A single-section tab uses a white background, and other tabs use the shared
                // background color.
                mediaLayout.setBackgroundColor(getResources().getColor(state.getMediaBlocks(state.getCurrentTag()).size() == 1 ?
                        ColorRes.white : ColorRes.background));
                loadPage(state.getCurrentTag(), true);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    public static class MediaHandler extends Handler {
        /**
         * Holds the fragment weakly so that queued messages do not keep it alive. Messages that
         * arrive after it is collected are dropped.
         */
        public WeakReference<MediaFragment> activityRef;

        public MediaHandler(MediaFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            MediaFragment activity = this.activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                    // Message 0 carries loaded data for the current tab. arg1 of 1 means a
                    // single-section list on white, with banners replaced only for its first page.
                    // Otherwise banners always refresh on the normal background.
                    case 0: {
                        int currentTag = activity.state.getCurrentTag();
                        activity.adapter.setData(activity.state.getContents(currentTag),
                                activity.state.getMediaBlocks(currentTag));
                        if (msg.arg1 == 1) {
                            if (msg.arg2 == 1) {
                                activity.adapter.setBanners(activity.state.getBanners(currentTag));
                            }
                            // getContext is null once the fragment is detached, so the background
                            // changes only while it is attached.
                            if (activity.getContext() != null) {
                                activity.mediaLayout.setBackgroundColor(activity.getContext().getResources().getColor(ColorRes.white));
                            }
                        } else {
                            activity.adapter.setBanners(activity.state.getBanners(currentTag));
                            if (activity.getContext() != null) {
                                activity.mediaLayout.setBackgroundColor(activity.getContext().getResources().getColor(ColorRes.background));
                            }
                        }
                        // Banners show only when the list is non-null and non-empty.
                        activity.adapter.setShowBanners(!(activity.state.getBanners(currentTag) == null) ? !(activity.state.getBanners(currentTag).size() == 0) : false);
                        activity.adapter.notifyDataSetChanged();
                        activity.dialogHelper.dismissAll();
                        break;
                    }
                    // Message 1 comes from the database observer and recomputes whether ads show.
                    case 1: {
                        activity.adapter.setShowAds(UserProfile.isLoggedIn(activity.app) && !activity.app.hasPremium());
                        activity.adapter.notifyDataSetChanged();
                        break;
                    }
                    // Message 2 means the request failed. The overlay is dismissed, and a
                    // non-empty server message is logged and shown.
                    case 2: {
                        activity.dialogHelper.dismissAll();
                        String error = (String) msg.obj;
                        if (!TextUtils.isEmpty(error)) {
                            Logger.error("MediaFragment", "MediaFragment error: " + error);
                            activity.dialogHelper.showMessage(error);
                        }
                        break;
                    }
                }
            }
        }
    }
}
