/*
 * Shows knowledge articles in category tabs, one RecyclerView page per category, loaded ten at a
 * time from the server API. Network and cache work runs on BaseApplication.executor, and results
 * are posted to UiHandler so that views change only on the main thread. Calls must follow a fixed
 * order: loadTags fills tagNames, its message runs setupTabs to build the per-tab arrays and set
 * initOver, and only then can loadKnowledge and loadPurchased fill pages. Every per-tab array and
 * every pager page shares its index with the position of the category in tagNames. The whole
 * loaded state is flattened into the Bundle on save and rebuilt in initViews without refetching.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.AccountHelper;
import unnamed.KnowledgeAdapter;
import unnamed.KnowledgeItem;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

/**
 * Gets item clicks from every page's KnowledgeAdapter through the Listener interface.
 */
public class KnowledgeListActivity extends BaseActivity implements KnowledgeAdapter.Listener {
    /**
     * Stays null until tabs are set up or restored; the handler's update cases dereference it.
     */
    public KnowledgePagerAdapter pagerAdapter;
    /**
     * Maps category id to display name; a tab's position equals the entry's index here, so
     * keyAt(position) gives the category id for a page.
     */
    public SparseArray tagNames;
    /**
     * Position of the selected tab, kept in step by both the tab and the page listeners.
     */
    public int currentIndex;
    // per tab: 0 = not loaded yet, 1 = more pages available, 2 = no more pages
    public int[] hasNext;
    /**
     * Per tab, the offset of the next page to request; it grows by 10 after each successful load.
     */
    public int[] offsets;
    /**
     * Per tab, the last-visible position that last triggered a load-more, so a list that is still
     * resting on the same final row does not request again.
     */
    public int[] lastScrollPositions;
    /**
     * Per tab, the items loaded so far, in the same order as tagNames.
     */
    public ArrayList[] knowledgeLists;
    /**
     * Holds Long ids, which are pushed into KnowledgeAdapter.updatePurchased.
     */
    public ArrayList purchasedIds;
    public AccountHelper stateHelper;

    /**
     * Set once the per-tab arrays and pager exist; loadKnowledge and updateTabTitles return early
     * until then.
     */
    public boolean initOver;
    public UiHandler uiHandler;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_knowledge_list);

        tagNames = new SparseArray();

        currentIndex = 0;
        initOver = false;

        purchasedIds = new ArrayList();

        uiHandler = new UiHandler(this);
        stateHelper = new AccountHelper(this);

        initViews(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // KnowledgeAdapter keeps static state, so it is cleared when this screen goes away.
        KnowledgeAdapter.clearCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("init_over", initOver);
        // Before tags arrive there are no per-tab arrays, so only the flag is saved and a restore
        // starts loading again.
        if (initOver) {
            int tagCount;
            int i;

            tagCount = tagNames.size();
            int[] keys = new int[tagCount];
            String[] values = new String[tagCount];
            // SparseArray cannot go into a Bundle directly, so it is split into parallel key and
            // name arrays in index order.
            for (i = 0; i != tagCount; i ++) {
                keys[i] = tagNames.keyAt(i);
                values[i] = (String) tagNames.valueAt(i);
            }
            outState.putIntArray("tag_keys", keys);
            outState.putStringArray("tag_values", values);
            outState.putIntArray("has_next", hasNext);
            outState.putIntArray("offsets", offsets);
            outState.putInt("current_index", currentIndex);

            int purchasedCount = purchasedIds.size();
            long[] purchased = new long[purchasedCount];
            for (i = 0; i != purchasedCount; i ++)
                purchased[i] = (Long) purchasedIds.get(i);
            outState.putLongArray("purchased_ids", purchased);

            // All tab lists are joined into one parcelable list, and sizes records each tab's
            // length. For example, sizes {3,0,5} gives 8 items, and initViews slices them back as
            // [0,3), [3,3), [3,8).
            ArrayList knowledge = new ArrayList();
            int[] sizes = new int[knowledgeLists.length];
            for (i = 0; i != knowledgeLists.length; i ++) {
                knowledge.addAll(knowledgeLists[i]);
                sizes[i] = knowledgeLists[i].size();
            }
            outState.putIntArray("sizes", sizes);
            outState.putParcelableArrayList("knowledge", knowledge);
        }
    }

    @Override
    public void onKnowledgeClick(KnowledgeItem knowledge) {
        Intent intent = new Intent(this, KnowledgeDetailActivity.class);
        // The detail screen is titled with the name of the currently selected category.
        intent.putExtra("str_title", (String) tagNames.get(tagNames.keyAt(currentIndex)));
        intent.putExtra("str_id", knowledge.id);
        startActivity(intent);
    }

    public final void loadTags() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                String cache;

                // The cached categories are read first so they can serve both the offline path and
                // the server-failure path.
                cache = app.dataStore.getHash("knowledge_category");
                if (!NetworkUtils.isNetworkAvailable(KnowledgeListActivity.this)) {
                    // When offline with no cache, nothing is posted, so no tabs appear and no
                    // error is shown.
                    if (!TextUtils.isEmpty(cache)) {
                        tagNames = ResponseParser.parseKnowledgeCategories(KnowledgeListActivity.this, cache);
                        // Message 0 is UiHandler.UI_SETUP_TABS, which builds the tabs on the main
                        // thread from the tagNames just assigned.
                        uiHandler.sendEmptyMessage(0);
                    }
                    return;
                }

                result = app.serverApi.getKnowledgeCategories();
                // A code of 1 means success, and data then holds the SparseArray of categories.
                if (result.code == 1) {
                    tagNames = (SparseArray) result.data;
                    uiHandler.sendEmptyMessage(0);
                } else {
                    if (!TextUtils.isEmpty(cache)) {
                        tagNames = ResponseParser.parseKnowledgeCategories(KnowledgeListActivity.this, cache);
                        uiHandler.sendEmptyMessage(0);
                    } else {
                        Message msg;
                        msg = Message.obtain();
                        msg.what = UiHandler.UI_ERROR;
                        msg.obj = result.message;
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    public final void loadKnowledge(final int id, final int offset) {
        // This check uses the current tab's state, not the requested one. Example: after the first
        // page, offsets is 10 and hasNext is 1, so selecting the page again calls with offset 0,
        // and since 0 < 10 the call is skipped.
        if (offset < offsets[currentIndex] && hasNext[currentIndex] != 0) //no need to load
            return;

        if (!initOver) //not ready
            return;

        if (!NetworkUtils.isNetworkAvailable(this)) {
            stateHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        // Only a first-page load covers the page with the loading overlay; load-more keeps the
        // list visible.
        if (pagerAdapter != null && offset == 0)
            pagerAdapter.showPageLayout(id);

        // The id is converted to a tab index on the calling thread, before the background task
        // uses it to index the per-tab arrays.
        final int index = tagNames.indexOfKey(id);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                // The page size is 10, matching the step added to offsets below.
                result = app.serverApi.getKnowledgeList(id, offset, 10);
                if (result.code == 1) {
                    Pair pair = (Pair)result.data;
                    // The first element of the pair says whether more pages exist: true maps to 1,
                    // false to 2.
                    hasNext[index] = (Boolean) pair.first ? 1 : 2;

                    // A first page replaces the tab's list, and later pages are appended to it.
                    if (offset == 0)
                        knowledgeLists[index] = (ArrayList) pair.second;
                    else
                        knowledgeLists[index].addAll((Collection) pair.second);

                    // The offset grows by the requested page size, not by the number of items
                    // returned.
                    offsets[index] = offset + 10;

                    uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_KNOWLEDGE);
                } else {
                    Message msg;
                    msg = Message.obtain();
                    msg.what = UiHandler.UI_ERROR;
                    msg.obj  = result.message;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    public final void loadPurchased() {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;

        // Locally stored purchases are shown at once, and the server result then replaces them.
        purchasedIds = app.preferences.getPurchasedKnowledge();
        if (purchasedIds.size() != 0)
            uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_ADAPTER);

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                result = app.serverApi.getPurchasedKnowledgeIds(app.userProfile);
                if (result.code == 1){
                    purchasedIds = (ArrayList) result.data;
                    uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_ADAPTER);
                } else {
                    // If the server call fails, the stored list is used again; an empty list sends
                    // no update.
                    purchasedIds = app.preferences.getPurchasedKnowledge();
                    if (purchasedIds.size() != 0)
                        uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_ADAPTER);
                }
            }
        });
    }

    public final void initViews(Bundle savedInstanceState) {
        Toolbar toolbar;
        TextView title;

        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title = (TextView) findViewById(ViewIds.title_text);
        title.setText(getString(StringResourceIds.knowledge_title));

        tabLayout = (TabLayout) findViewById(ViewIds.tabs);
        viewPager = (ViewPager) findViewById(ViewIds.knowledge_pager);

        // Both listeners track currentIndex, one for taps and one for swipes; the added anonymous
        // listener below does the loading.
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page selection asks for the first page of that category; loadKnowledge
                // skips the call when the current tab already has data.
                loadKnowledge(tagNames.keyAt(position), 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }
        });

        if (savedInstanceState == null) {
            loadTags();
        } else {
            initOver = savedInstanceState.getBoolean("init_over");
            if (initOver) {
                int tagCount, i;
                int[] keys = savedInstanceState.getIntArray("tag_keys");
                String[] values = savedInstanceState.getStringArray("tag_values");
                tagCount = keys.length;
                for (i = 0; i != tagCount; i ++)
                    tagNames.put(keys[i], values[i]);
                hasNext = savedInstanceState.getIntArray("has_next");
                offsets = savedInstanceState.getIntArray("offsets");
                // Scroll triggers are not saved, so they restart at 0 and load-more can fire again
                // from the restored end.
                lastScrollPositions = new int[tagCount];
                for (i = 0; i != tagCount; i ++)
                    lastScrollPositions[i] = 0;
                currentIndex = savedInstanceState.getInt("current_index");

                long[] purchased = savedInstanceState.getLongArray("purchased_ids");
                for (i = 0; i != purchased.length; i++)
                    purchasedIds.add(purchased[i]);


                int[] sizes = savedInstanceState.getIntArray("sizes");
                ArrayList knowledge = savedInstanceState.getParcelableArrayList("knowledge");
                knowledgeLists = new ArrayList[sizes.length];
                int beginPos = 0;
                for (i = 0; i != sizes.length; i ++) {
                    // The sizes array splits the combined list back into per-tab lists in saved
                    // order, and each slice is copied into its own ArrayList.
                    knowledgeLists[i] = new ArrayList(knowledge.subList(beginPos, beginPos + sizes[i]));
                    beginPos += sizes[i];
                }

                for (i = 0; i != tagCount; i ++) {
                    TabLayout.Tab tab;
                    tab = tabLayout.newTab();
                    tab.setText((CharSequence) tagNames.get(tagNames.keyAt(i)));
                    tabLayout.addTab(tab);
                }
                // Up to three tabs fit as fixed width; more tabs scroll.
                tabLayout.setTabMode(tagCount <= 3 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);

                pagerAdapter = new KnowledgePagerAdapter();
                viewPager.setAdapter(pagerAdapter);
                // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page
                // titles, so updateTabTitles writes the names afterwards.
                tabLayout.setupWithViewPager(viewPager);
                updateTabTitles();
                viewPager.setCurrentItem(currentIndex);

                // These messages refresh the restored pages and the purchase marks once the
                // handler runs.
                uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_KNOWLEDGE);
                uiHandler.sendEmptyMessage(UiHandler.UI_UPDATE_ADAPTER);
            } else
                loadTags();
        }
    }

    public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Only the index and titles change here; loading is started by the page listener.
            currentIndex = tab.getPosition();
            updateTabTitles();
        }
        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            //do nothing
        }
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            //do nothing
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }
        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            updateTabTitles();
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            //do nothing
        }
    }

    /**
     * Writes each category name onto the tab at the same index; tabs that do not exist yet are
     * skipped.
     */
    public final void updateTabTitles() {
        if (!initOver)
            return;

        for (int i = 0; i != tagNames.size(); i ++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) tab.setText((CharSequence) tagNames.get(tagNames.keyAt(i)));
        }
    }

    public final void setupTabs() {
        int tagCount;
        tagCount = tagNames.size();

        // The tabs added here are rebuilt by setupWithViewPager below, and their names are written
        // again by updateTabTitles.
        for (int i = 0; i != tagCount; i ++) {
            TabLayout.Tab tab;
            tab = tabLayout.newTab();
            tab.setText((CharSequence) tagNames.get(tagNames.keyAt(i)));
            tabLayout.addTab(tab);
        }
        tabLayout.setTabMode(tagCount > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        // All per-tab arrays are sized to the tag count so that an index from tagNames is valid in
        // each of them.
        hasNext = new int[tagCount];
        offsets = new int[tagCount];
        lastScrollPositions = new int[tagCount];
        knowledgeLists = new ArrayList[tagCount];
        for (int i = 0; i != tagCount; i ++) {
            hasNext[i] = 0;
            offsets[i] = 0;
            lastScrollPositions[i] = 0;
            knowledgeLists[i] = new ArrayList();
        }

        pagerAdapter = new KnowledgePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Must be set before updateTabTitles and loadKnowledge, which both return early while it
        // is false.
        initOver = true;
        updateTabTitles();

        loadPurchased();
        // With no categories, no first load is requested.
        if (tagCount != 0)
            loadKnowledge(tagNames.keyAt(0), 0);
    }

    /**
     * Runs results from background tasks on the thread that created it. The activity is held
     * weakly, so messages that arrive after it has been collected are dropped.
     */
    public static class UiHandler extends Handler {
        /**
         * UI_SETUP_TABS is 0, which is why loadTags sends the literal 0.
         */
        private static final int UI_SETUP_TABS = 0;
        private static final int UI_UPDATE_KNOWLEDGE = 1;
        private static final int UI_UPDATE_ADAPTER = 2;

        private static final int UI_ERROR = 3;

        public WeakReference activityRef;

        public UiHandler(KnowledgeListActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // handleMessage is not overridden, so the base call only runs any callback the message
            // carries before the switch below.
            super.dispatchMessage(msg);
            KnowledgeListActivity activity;
            activity = (KnowledgeListActivity) activityRef.get();
            if (activity != null) {
                switch(msg.what) {
                    case UI_SETUP_TABS:
                        activity.setupTabs();
                        break;
                    case UI_UPDATE_KNOWLEDGE:
                        // Only the selected tab's more flag is refreshed; notifyDataSetChanged
                        // then re-creates pages through POSITION_NONE so their adapters rebind to
                        // the current lists.
                        activity.pagerAdapter.adapters[activity.currentIndex].setHasMore(activity.hasNext[activity.currentIndex] == 1);
                        activity.pagerAdapter.notifyDataSetChanged();
                        activity.stateHelper.dismissAll();
                        break;
                    case UI_UPDATE_ADAPTER:
                        KnowledgeAdapter.updatePurchased(activity.purchasedIds);
                        activity.pagerAdapter.notifyDataSetChanged();
                        activity.stateHelper.dismissAll();
                        break;
                    case UI_ERROR:
                        activity.stateHelper.dismissAll();
                        String text = (String) msg.obj;
                        // An empty message only clears the loading state, with no log and no text
                        // shown.
                        if (!TextUtils.isEmpty(text)) {
                            Logger.error("KnowledgeListActivity", "Handle error: " + text);
                            activity.stateHelper.showMessage(text);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds every page up front, one inflated view, RecyclerView and KnowledgeAdapter per
     * category, and reuses those views whenever the pager adds or removes a page.
     */
    public class KnowledgePagerAdapter extends PagerAdapter {
        public KnowledgeAdapter[] adapters;
        public RecyclerView[] recyclerViews;
        public View[] itemViews;
        public RelativeLayout[] layouts;

        public KnowledgePagerAdapter() {
            itemViews = new View[tagNames.size()];
            layouts = new RelativeLayout[tagNames.size()];
            recyclerViews = new RecyclerView[tagNames.size()];
            adapters = new KnowledgeAdapter[tagNames.size()];

            for (int index = 0; index != recyclerViews.length; index ++) {
                itemViews[index] = LayoutInflater.from(KnowledgeListActivity.this)
                        .inflate(LayoutRes.item_knowledge_list, null);
                layouts[index] = itemViews[index].findViewById(ViewIds.knowledge_layout);
                recyclerViews[index] = itemViews[index].findViewById(ViewIds.knowledge_list);
                recyclerViews[index].setLayoutManager(new LinearLayoutManager(KnowledgeListActivity.this));
                adapters[index] = new KnowledgeAdapter(KnowledgeListActivity.this, KnowledgeListActivity.this);
                final int page = index;
                recyclerViews[index].addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        super.onScrolled(rv, dx, dy);
                        int lastPosition;
                        LinearLayoutManager lm;
                        lm = (LinearLayoutManager) rv.getLayoutManager();
                        lastPosition = lm.findLastVisibleItemPosition();

                        // Load-more needs three things: the adapter reports more, the last row is
                        // visible, and that row is beyond the previous trigger. Example: with 10
                        // items and row 9 visible while the stored value is 0, it stores 9 and
                        // requests offset 10; later scrolling that still ends at row 9 does
                        // nothing.
                        if (adapters[page] != null && adapters[page].hasMore())
                            if (lastPosition == adapters[page].getItemCount() - 1)
                                if (lastPosition > lastScrollPositions[page]) {
                                    //load more
                                    lastScrollPositions[page] = lastPosition;
                                    loadKnowledge(tagNames.keyAt(page), offsets[page]);
                                }
                    }
                });

                recyclerViews[index].setAdapter(adapters[index]);
            }
        }

        public final void showPageLayout(int id) {
            // Converts the category id to a page index to pick which page gets the overlay.
            stateHelper.showOverlay(layouts[tagNames.indexOfKey(id)]);
        }

        @Override
        public int getCount() {
            return tagNames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key object.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemViews[position]);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged destroy and re-create the visible pages, which is
            // how new data reaches them.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each time a page is instantiated, its adapter is pointed at the current list, since
            // a first-page load replaces the list object.
            adapters[position].setItems(knowledgeLists[position]);
            adapters[position].notifyDataSetChanged();
            container.addView(itemViews[position]);
            return itemViews[position];
        }
    }
}
