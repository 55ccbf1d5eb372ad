/*
 * Shows a leanback browse screen with one row of course cards per category, followed by a row of
 * settings entries. Categories come first from a cached response in the data store and then from
 * the server, both fetched on the shared executor. Results travel back as FragmentHandler
 * messages, which rebuild the rows on the main thread. Selecting a row makes that category's
 * banner the window background after a short timer delay. Clicking a card or a setting opens the
 * matching screen or the cache-clearing dialog. The public fields are shared by the handler, the
 * background tasks and the listeners.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.AboutNavigator;
import unnamed.ApiResult;
import unnamed.CardPresenter;
import unnamed.CategoryItem;
import unnamed.CategoryPresenter;
import unnamed.ColorRes;
import unnamed.CourseCardView;
import unnamed.CourseItem;
import unnamed.AccountHelper;
import unnamed.DrawableRes;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.TextPresenter;
import unnamed.ViewIds;

public class TVCategoryFragment extends BrowseSupportFragment implements OnItemViewClickedListener, OnItemViewSelectedListener, TVBaseActivity.BackPressHandler {
    private static final String TAG = "TVCategoryFragment";
    /**
     * Message codes handled by FragmentHandler: rebuild rows from categories, fetch categories
     * from the server, load the current background URL, and show a message string in a fragment.
     */
    private static final int WHAT_FRAGMENT_RELOAD = 0;
    private static final int WHAT_LOAD_LIST = 1;
    private static final int WHAT_LOAD_BACKGROUND = 2;
    private static final int WHAT_SHOW_TOAST = 3;

    public BaseApplication app;
    /**
     * Created in onCreate, which runs before onActivityCreated, so it already exists when
     * loadCategories posts to it.
     */
    public FragmentHandler handler;
    public Timer backgroundTimer;

    public ArrayObjectAdapter rowsAdapter;
    /**
     * Backs the rows: a row's header id equals the category's index in this list at build time.
     * The cache parse and the server result each replace the whole list rather than mutating it.
     */
    public ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();

    public AccountHelper dialogHelper;
    /**
     * True once onSaveInstanceState has run and reset in onActivityCreated; it is handed to the
     * dialog helper's loading and progress calls.
     */
    public boolean stateSaved;

    public DisplayMetrics displayMetrics;
    public Drawable defaultBackground;
    public BackgroundManager backgroundManager;
    /**
     * Banner URL of the most recently selected category row; the delayed timer task reads it, and
     * onStart reads it again so the background returns when the screen restarts.
     */
    public String backgroundUrl;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        stateSaved = false;
        app = (BaseApplication) getActivity().getApplication();
        dialogHelper = new AccountHelper(getActivity());
        ((TVBaseActivity) getActivity()).setBackHandler(this);

        // Setup views.
        setupBackground();
        setupUi();
        setupEventHandlers();

        // Empty adapter.
        prepareEntranceTransition();
        // Rows stay empty until buildRows fills this adapter; prepareEntranceTransition above
        // holds the entrance animation until buildRows calls startEntranceTransition.
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(rowsAdapter);

        // Load categories.
        loadCategories();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new FragmentHandler(this);
    }

    @Override
    public void onDestroy() {
        // Cancel the timer task.
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
            backgroundTimer = null;
        }
        // Releases the BackgroundManager attached in setupBackground, then clears the field.
        backgroundManager.release();
        backgroundManager = null;

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the last selected banner when the fragment becomes visible again; before any
        // row has been selected the URL is empty and loadBackground returns at once.
        loadBackground(backgroundUrl);
    }

    /**
     * Returns at once when categories already holds data, so an existing list is not fetched
     * again.
     */
    public final void loadCategories() {
        if (categories.size() != 0) return;

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cached response from an earlier load; when present it is parsed and shown right
                // away, before the server request finishes.
                String response = app.dataStore.getHash("all_category");
                if (!TextUtils.isEmpty(response)) {
                    categories = ResponseParser.parseCategoryList(response, app);
                    handler.sendEmptyMessage(WHAT_FRAGMENT_RELOAD);
                }
                // Sent whether or not the cache hit, so a server request follows in every case,
                // subject to the handler's network check.
                Message message = Message.obtain();
                message.what = WHAT_LOAD_LIST;
                // arg1 is 1 only when there is no cache, which tells the handler to show a loading
                // fragment during the server request; with a cache, the cached rows are already
                // being built.
                message.arg1 = TextUtils.isEmpty(response) ? 1 : 0;
                handler.sendMessage(message);
            }
        });
    }

    public final void buildRows() {
        // Cleared first, so a second rebuild (cache first, then server) replaces the rows instead
        // of appending to them.
        rowsAdapter.clear();

        // Add categories to rows.
        for (int i = 0; i != categories.size(); i++) {
            CategoryItem category = categories.get(i);
            // The header id is the category's list index; handleItemClick and handleRowSelected
            // use it to look the category up again.
            HeaderItem header = new HeaderItem(i, category.name);
            ArrayObjectAdapter dataAdapter = new ArrayObjectAdapter(new CardPresenter(app));
            for (CourseItem course : (ArrayList<CourseItem>) category.courses) {
                dataAdapter.add(course);
            }
            ListRow row = new ListRow(header, dataAdapter);
            rowsAdapter.add(row);
        }

        // Add system settings row.
        HeaderItem header = new HeaderItem(getString(StringResourceIds.setting_about_fysta));
        TextPresenter sysSetPresenter = new TextPresenter();
        ArrayObjectAdapter setDataAdapter = new ArrayObjectAdapter(sysSetPresenter);
        // Entries are plain localized strings; handleItemClick tells them apart by comparing them
        // with the same resource strings, so the labels must stay distinct.
        setDataAdapter.add(getString(StringResourceIds.setting_about_fysta));
        setDataAdapter.add(getString(StringResourceIds.setting_clear_cache));
        setDataAdapter.add(getString(StringResourceIds.about_button_rule));
        setDataAdapter.add(getString(StringResourceIds.about_button_policy));
        ListRow row = new ListRow(header, setDataAdapter);
        rowsAdapter.add(row);

        // Start the entrance transition.
        startEntranceTransition();
    }

    public void handleItemClick(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof CourseItem) {
            CourseItem course = (CourseItem) item;
            Intent intent = new Intent(getActivity(), TVCourseDetailActivity.class);
            intent.putExtra("str_simple_course", course);
            // Finds the card's category through the row header id, which is its index in
            // categories, and passes along that category's HD banner.
            intent.putExtra("str_banner_hd", categories.get((int) row.getHeaderItem().getId()).bannerHd);
            // Animates the card's main image into the detail screen as a shared element, named by
            // the given string.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), ((CourseCardView) itemViewHolder.view).getMainImageView(), "str_shared_element_name").toBundle();
            startActivity(intent, bundle);
        } else if (item instanceof String) {
            String sysSetCode = (String) item;
            if (sysSetCode.equals(getString(StringResourceIds.setting_about_fysta))) {
                AboutNavigator.open(getActivity());
            } else if (sysSetCode.equals(getString(StringResourceIds.setting_clear_cache))) {
                // Measures the cache directory off the main thread, then shows the confirm dialog
                // on the UI thread only while the activity is neither finishing nor destroyed.
                BaseApplication.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        String cacheSize = FileUtils.formatLength(FileUtils.getDirSize(FileUtils.rootDir));
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialogHelper.showConfirmFragment(getFragmentManager(),
                                            getString(StringResourceIds.setting_clear_cache),
                                            getString(StringResourceIds.setting_clear_cache_dialog, cacheSize),
                                            new AccountHelper.ConfirmDialogFragment.ConfirmCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    // Confirming deletes everything under the cache root
                                                    // and clears the data store's cache.
                                                    FileUtils.deleteRecursively(FileUtils.rootDir);
                                                    app.dataStore.clearCache();
                                                }
                                            }, ViewIds.main_frame);
                                }
                            });
                        }
                    }
                });
            } else if (sysSetCode.equals(getString(StringResourceIds.about_button_rule))) {
                Intent intent = new Intent(getContext(), WebPageActivity.class);
                // page_id selects the page WebPageActivity shows: 0 for the rules entry, 1 for the
                // policy entry.
                intent.putExtra("page_id", 0);
                startActivity(intent);
            } else if (sysSetCode.equals(getString(StringResourceIds.about_button_policy))) {
                Intent intent = new Intent(getContext(), WebPageActivity.class);
                intent.putExtra("page_id", 1);
                startActivity(intent);
            }
        }
    }

    public void handleRowSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Header ids are category indexes; the settings row's negative id leaves the background
        // unchanged.
        int position = (int) row.getHeaderItem().getId();
        if (position >= 0) {
            backgroundUrl = categories.get(position).bannerHd;
            scheduleBackgroundLoad();
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        handleItemClick(itemViewHolder, item, rowViewHolder, row);
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        handleRowSelected(itemViewHolder, item, rowViewHolder, row);
    }

    @Override
    public boolean handleBack() {
        // While the dialog helper reports loading, back only dismisses the progress and returns
        // false; otherwise it returns true and leaves the decision to TVBaseActivity.
        if (dialogHelper.isLoading()) {
            dialogHelper.dismissProgress(stateSaved);
            return false;
        }
        return true;
    }

    public final void setupBackground() {
        // Set up the page background.
        backgroundManager = BackgroundManager.getInstance(getActivity());
        backgroundManager.attach(getActivity().getWindow());
        // Passed to every background load as its default drawable; the display metrics below set
        // the requested bitmap to full-screen size.
        defaultBackground = getResources().getDrawable(DrawableRes.default_image);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    public final void setupUi() {
        // Set headers and colors.
        setHeadersState(1);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(getResources().getColor(ColorRes.tv_row));
        setSearchAffordanceColor(getResources().getColor(ColorRes.tv_search_button));

        // Set presenter.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object item) {
                // Every header, including the settings row's, is drawn by a new CategoryPresenter.
                return new CategoryPresenter();
            }
        });
    }

    public final void setupEventHandlers() {
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TVSearchActivity.class));
                app.sessionTracker.trackEvent("TVCategoryFragment", "tv search");
            }
        });
        setOnItemViewClickedListener(this);
        setOnItemViewSelectedListener(this);
        setBrowseTransitionListener(new BrowseTransitionListener() {
            @Override
            public void onHeadersTransitionStart(boolean showHeaders) {
                super.onHeadersTransitionStart(showHeaders);
            }
        });
    }

    /**
     * Debounces background changes while the user moves between rows: each call cancels the
     * pending timer and starts a new 300 ms one. For example, with selections at 0 ms and 200 ms,
     * the first load is cancelled and only the second banner loads, at about 500 ms. The task
     * reads backgroundUrl when it fires, so it always uses the latest selection.
     */
    public final void scheduleBackgroundLoad() {
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
        }
        backgroundTimer = new Timer();
        backgroundTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    // The timer runs on its own thread, so the load is handed to the main-thread
                    // handler instead of touching the BackgroundManager here.
                    handler.sendEmptyMessage(WHAT_LOAD_BACKGROUND);
                }
            }
        }, 300);
    }

    public final void loadBackground(String url) {
        if (TextUtils.isEmpty(url)) return;
        Logger.log(TAG, "Load background: " + url);
        // Requests the image at full display size and delivers the bitmap to the
        // BackgroundManager, with defaultBackground as the fallback drawable.
        ImageManager.loadIntoConsumer(this, backgroundManager::setBitmap, url,
                displayMetrics.widthPixels, displayMetrics.heightPixels, defaultBackground);

        // Stops the timer thread once a load has started; the next selection creates a fresh
        // timer.
        if (backgroundTimer != null) {
            backgroundTimer.cancel();
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * fragment alive. Messages that arrive after the fragment has been collected are dropped.
     */
    public static class FragmentHandler extends Handler {

        public WeakReference fragmentRef;

        public FragmentHandler(TVCategoryFragment activity) {
            fragmentRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Runs the normal dispatch first, then switches on what; the senders use only the four
            // WHAT_ codes.
            super.dispatchMessage(msg);
            final TVCategoryFragment fragment = (TVCategoryFragment) fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case WHAT_FRAGMENT_RELOAD:
                        fragment.dialogHelper.dismissProgress(fragment.stateSaved);
                        // buildRows needs the activity for getString, so rows are rebuilt only
                        // while the fragment is attached.
                        if (fragment.getActivity() != null) {
                            fragment.buildRows();
                        }
                        break;
                    case WHAT_LOAD_LIST:
                        // Without a network the fetch is skipped entirely, and any cached rows
                        // stay as they are.
                        if (!NetworkUtils.isNetworkAvailable(fragment.app)) {
                            fragment.dialogHelper.showToastResource(StringResourceIds.network_error);
                            break;
                        }
                        if (msg.arg1 == 1) {
                            fragment.dialogHelper.addLoadingFragment(fragment.getFragmentManager(), ViewIds.main_frame, fragment.stateSaved);
                        }
                        // The worker holds the fragment strongly for the length of the request and
                        // posts its results back through this handler.
                        BaseApplication.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = fragment.app.serverApi.getCategories();
                                // Code 1 means success: data is then the category list, which
                                // replaces the cached one and triggers a rebuild.
                                if (result.code == 1) {
                                    fragment.categories = (ArrayList<CategoryItem>) result.data;
                                    sendEmptyMessage(WHAT_FRAGMENT_RELOAD);
                                } else {
                                    Message message = Message.obtain();
                                    message.what = WHAT_SHOW_TOAST;
                                    message.obj = result.message;
                                    sendMessage(message);
                                    // On failure the error text is shown, and if cached categories
                                    // exist the rows are rebuilt from them, which also dismisses
                                    // the loading progress.
                                    if (fragment.categories.size() != 0) {
                                        sendEmptyMessage(WHAT_FRAGMENT_RELOAD);
                                    }
                                }
                            }
                        });
                        break;
                    case WHAT_LOAD_BACKGROUND:
                        fragment.loadBackground(fragment.backgroundUrl);
                        break;
                    case WHAT_SHOW_TOAST:
                        // Only string messages are shown; a null or non-string result message is
                        // ignored.
                        if (msg.obj instanceof String) {
                            fragment.dialogHelper.showFragment(fragment.getFragmentManager(), ViewIds.main_frame, (String) msg.obj);
                        }
                        break;
                }
            }
        }
    }
}
