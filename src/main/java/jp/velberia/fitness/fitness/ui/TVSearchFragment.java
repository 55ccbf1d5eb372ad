/*
 * Provides a TV search that matches typed or spoken text against a locally held list of categories
 * and courses, and shows the matches as a single row of course cards. loadCategories fills
 * categories on a background thread, from the cached "all_category" JSON or from the API.
 * performSearch reads that list on the main thread and rebuilds rowsAdapter, which leanback shows
 * through getResultsAdapter. hasResults, set by each search, decides where focus goes on submit,
 * after voice input and on resume. A clicked card opens TVCourseDetailActivity with the course and
 * its category banner.
 */
package jp.velberia.fitness.fitness.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.SearchBar;
import androidx.leanback.widget.SearchEditText;
import androidx.leanback.widget.SpeechOrbView;
import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SpeechRecognitionCallback;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.CardPresenter;
import unnamed.CategoryItem;
import unnamed.ColorRes;
import unnamed.CourseCardView;
import unnamed.CourseItem;
import unnamed.DatabaseManager;
import unnamed.DimensionIds;
import unnamed.DrawableIds;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import unnamed.DrawableRes;
import unnamed.ViewIds;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.MomentApi;
import unnamed.NetworkUtils;
import unnamed.StringResourceIds;

public class TVSearchFragment extends SearchSupportFragment
        implements SearchSupportFragment.SearchResultProvider, OnItemViewClickedListener {

    public ArrayObjectAdapter rowsAdapter;
    /**
     * Volatile because the executor thread replaces it. It starts as an empty list from onCreate
     * and stays empty if loading fails.
     */
    public volatile ArrayList categories;
    public SearchEditText searchEditText;
    public SpeechOrbView speechOrbView;
    /**
     * Set only after categories is assigned, so a reader that sees true also sees the loaded list.
     */
    public volatile boolean hasCategories = false;
    /**
     * True only while the last search matched at least one course; an empty or "nil" query resets
     * it.
     */
    public boolean hasResults = false;

    /**
     * Holds the delayed keyboard task from onResume, so onPause can cancel it.
     */
    public final Handler searchHandler = new Handler();

    @Override
    public boolean onQueryTextChange(String query) {
        performSearch(query);
        return true;
    }

    public void focusSearchBar() {
        getView().findViewById(androidx.leanback.R.id.lb_search_bar).requestFocus();
    }

    @Override
    public boolean onQueryTextSubmit(String newQuery) {
        if (TextUtils.isEmpty(newQuery) && newQuery.equals("nil") || !hasResults) {
            searchEditText.setFocusable(true);
            searchEditText.requestFocus();
        } else if ((getView() != null) && getView().findViewById(androidx.leanback.R.id.row_content) != null) {
            getView().findViewById(androidx.leanback.R.id.row_content).requestFocus();
        }
        return true;
    }

    /**
     * Cached JSON wins over the network, so the API is called only when the cache is empty. With
     * no network, or a result code other than 1, it returns with hasCategories still false, and
     * performSearch then changes nothing.
     */
    public final void loadCategories() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Do we have cached data?
                DatabaseManager dbManager =
                        DatabaseManager.getInstance(getContext());
                String jsonString = dbManager.getHash("all_category");
                if (TextUtils.isEmpty(jsonString)) {
                    // Check network
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        return;
                    }

                    // Start download data
                    ApiResult result = MomentApi
                            .getInstance(getContext()).getCategories();
                    if (result.code != 1) {
                        Logger.error("TVSearchFragment", "Error happened: " + result.message);
                        return;
                    }

                    // Keep downloaded data
                    categories = (ArrayList)result.data;
                    hasCategories = true;
                } else {
                    // Parse cached data
                    categories = ResponseParser.parseCategoryList(
                            jsonString, getContext());
                    hasCategories = true;
                }
            }
        });
    }

    /**
     * Get banner from category course belongs to
     */
    public final String findBannerForCourse(CourseItem courseItem) {
        // Returns the banner of the first category whose course list contains the course by
        // equals. A course listed in several categories takes the earlier one's banner, and a
        // course in none gives null.
        for (CategoryItem categoryItem : (ArrayList<CategoryItem>)categories) {
            if (categoryItem.courses.contains(courseItem)) {
                return categoryItem.banner;
            }
        }

        return null;
    }

    public final boolean hasPermission(final String permission) {
        // Asks PackageManager whether this app's package holds the permission.
        PackageManager pm = getContext().getPackageManager();
        return pm.checkPermission(permission, getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasRows() {
        // Counts rows, not courses. After any search on loaded categories the adapter holds one
        // row, even when that row only carries the no-result title.
        return rowsAdapter.size() > 0;
    }

    public final void performSearch(String query) {
        // Matching is case-sensitive String.contains on names. For the query "Yo", a category
        // named "Yoga" adds all of its courses, while "yo" matches nothing there. A course under
        // several matching categories is added once. If the categories are not loaded yet, the
        // call returns and the previous rows stay on screen.
        if (TextUtils.isEmpty(query) || query.equals("nil")) {
            hasResults = false;
            rowsAdapter.clear();
            return;
        }

        if (hasCategories && !categories.isEmpty()) {
            ArrayList<CourseItem> searchResults = new ArrayList<>();
            for (CategoryItem categoryItem : (ArrayList<CategoryItem>)categories) {
                // Found category
                boolean foundCategory = categoryItem.name.contains(query);
                for (CourseItem courseItem : (ArrayList<CourseItem>)categoryItem.courses) {

                    // Found course or category
                    boolean foundCourse = foundCategory || courseItem.name.contains(query);
                    if (foundCourse
                            && !searchResults.contains(courseItem)) {
                        searchResults.add(courseItem);
                    }
                }
            }

            // Clear all rows
            rowsAdapter.clear();
            hasResults = !searchResults.isEmpty();
            String title = hasResults ? getString(StringResourceIds.tv_search_title, query)
                    : getString(StringResourceIds.tv_search_no_result);

            HeaderItem header = new HeaderItem(title);
            CardPresenter cardPresenter = new CardPresenter(
                    (BaseApplication)getActivity().getApplication());

            ArrayObjectAdapter rAdapter = new ArrayObjectAdapter(cardPresenter);
            for (CourseItem item : searchResults) {
                rAdapter.add(item);
            }
            ListRow listRow = new ListRow(header, rAdapter);

            rowsAdapter.add(listRow);

            // Tracking search event
            ((BaseApplication)getActivity().getApplication()).sessionTracker
                    .trackEvent("search", query + " searched");
        }
    }

    public void openCourseDetail(
            Presenter.ViewHolder viewHolder,
            Object itemObj,
            RowPresenter.ViewHolder rowViewHolder,
            Row row) {
        // Ignores any item that is not a CourseItem. The card's main image is the shared element
        // for the scene transition, so the animation pairs it with a view carrying the same
        // transition name in the started activity.
        if (itemObj instanceof CourseItem) {
            CourseItem courseItem = (CourseItem)itemObj;
            Intent intent = new Intent(getActivity(), TVCourseDetailActivity.class);
            intent.putExtra("str_simple_course", courseItem);
            intent.putExtra("str_banner_hd", findBannerForCourse(courseItem));
            startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                            ((CourseCardView)viewHolder.view).getMainImageView(),
                            "str_shared_element_name").toBundle());
        }
    }

    @Override
    public void onItemClicked(
            Presenter.ViewHolder viewHolder,
            Object itemObj,
            RowPresenter.ViewHolder rowViewHolder,
            Row rowObj) {
        openCourseDetail(viewHolder, itemObj, rowViewHolder, rowObj);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rowsAdapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 is the one recognizeSpeech uses. On RESULT_OK, setSearchQuery takes
        // the recognized text from the intent and submits it. Otherwise, when no results are
        // shown, focus returns to the speech orb so the user can try again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                setSearchQuery(data, true);
            } else {
                // Return focus to the speech orb if there are no results
                if (!hasResults) {
                    getView().findViewById(androidx.leanback.R.id.lb_search_bar_speech_orb).requestFocus();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // rowsAdapter and categories are created here, before anything can call performSearch or
        // hasRows. Without RECORD_AUDIO, the callback replaces the built-in recognizer with the
        // system recognizer activity, whose result arrives in onActivityResult. If no such
        // activity exists, the exception is only printed and nothing happens.
        super.onCreate(savedInstanceState);

        // Allocate RowsAdapter
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        categories = new ArrayList();

        // Provide search results and handle item clicks
        setSearchResultProvider(this);
        setOnItemViewClickedListener(this);

        // Use an external speech recognizer when audio recording isn't permitted
        if (!hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
                @Override
                public void recognizeSpeech() {
                    try {
                        startActivityForResult(getRecognizerIntent(), 1000);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Get all available categories
        loadCategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restyles the leanback search bar after super builds it. Each lookup is null-checked, so
        // a layout without one of these ids is left as it is. The editor-action and
        // keyboard-dismiss listeners make the speech orb unfocusable, so D-pad moves do not land
        // on it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        if (root != null) {
            // Set root background
            root.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorRes.transparent));

            // Set search bar
            SearchBar searchBar = root.findViewById(androidx.leanback.R.id.lb_search_bar);
            if (searchBar != null) {
                // Set margin for search bar
                ViewGroup.MarginLayoutParams searchBarParams = (ViewGroup
                        .MarginLayoutParams)searchBar.getLayoutParams();
                searchBarParams.setMarginStart((int)getResources()
                        .getDimension(DimensionIds.search_bar_margin_left));
                searchBar.setLayoutParams(searchBarParams);

                // Set margin for search bar items
                RelativeLayout searchBarItems =
                        searchBar.findViewById(androidx.leanback.R.id.lb_search_bar_items);
                if (searchBarItems != null) {
                    RelativeLayout.LayoutParams searchBarItemsParams =
                            (RelativeLayout.LayoutParams)searchBarItems.getLayoutParams();
                    searchBarItemsParams.setMarginStart((int)getResources()
                            .getDimension(DimensionIds.search_bar_items_margin_left));
                    searchBarItems.setLayoutParams(searchBarItemsParams);
                    searchBarItems.setBackground(ContextCompat
                            .getDrawable(getActivity(),
                                    DrawableIds.search_edit_text_bg_color_selector));
                }

                // Set speech orb
                speechOrbView = searchBar.findViewById(androidx.leanback.R.id.lb_search_bar_speech_orb);
                // Set speech icon
                if (speechOrbView != null) {
                    speechOrbView.setOrbIcon(
                            ContextCompat.getDrawable(getActivity(), DrawableRes.search));
                }

                // Set up search text
                SearchEditText editText = searchBar.findViewById(androidx.leanback.R.id.lb_search_text_editor);
                if (editText != null) {
                    searchEditText = editText;
                    // Add listener to handle search action
                    searchEditText.setOnEditorActionListener(
                            new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                    // Only the previous action is handled. When there are results,
                                    // focus leaves the text field so the user can reach the row.
                                    // The action counts as consumed only when the fragment is
                                    // attached and the keyboard hide was requested.
                                    if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                                        speechOrbView.setFocusable(false);
                                        speechOrbView.clearFocus();

                                        // Leave the text field if there is any search result
                                        if (hasResults) {
                                            searchEditText.clearFocus();
                                        }

                                        // Hide the keyboard
                                        if (isAdded()) {
                                            InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                                            if (inputMethodManager != null) {
                                                inputMethodManager.hideSoftInputFromWindow(
                                                        getActivity().getCurrentFocus().getWindowToken(),
                                                        InputMethodManager.HIDE_NOT_ALWAYS);
                                            }
                                            return true;
                                        } else {
                                            Logger.error("TVSearchFragment", "Cannot find activity, can't dismiss keyboard");
                                        }
                                    }
                                    return false;
                                }
                            });

                    // Listen for keyboard dismissal
                    searchEditText.setOnKeyboardDismissListener(new SearchEditText.OnKeyboardDismissListener() {
                        @Override
                        public void onKeyboardDismiss() {
                            speechOrbView.setFocusable(false);
                            speechOrbView.clearFocus();
                        }
                    });
                }
            }
        }

        return root;
    }

    @Override
    public void onPause() {
        // Cancels the pending keyboard task so it cannot run while the fragment is paused.
        searchHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Open keyboard while there are no results
        if (!hasResults) {
            // Queued only when there are no results, so a resume with results shown keeps the
            // current focus. After 300 ms it focuses the text field, makes the speech orb
            // unfocusable and asks for the soft keyboard implicitly.
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchEditText != null) {
                        searchEditText.setFocusable(true);
                        searchEditText.requestFocus();

                        speechOrbView.setFocusable(false);

                        InputMethodManager inputMethodManager = (InputMethodManager)getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(
                                    searchEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 300);
        }
    }
}
