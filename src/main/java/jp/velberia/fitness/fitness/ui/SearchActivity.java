/*
 * Runs a course search screen where the user narrows a list of courses with five filter selectors
 * (category, body part, duration, calories, price), then opens or joins a course. Category and
 * body-part data are read from the app's data store first and otherwise fetched from the server on
 * BaseApplication.executor. The background tasks post what-codes to MessageHandler, which updates
 * the adapter on the thread that created it. Each category load flattens the categories into
 * allCourses and rebuilds the price labels under lock; filterByBodyParts then trims the body
 * parts, and filterCourses builds the shown list from the adapter's selected indices.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.BodyPartItem;
import unnamed.CategoryItem;
import unnamed.CourseItem;
import unnamed.CourseListAdapter;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.JsonObjectWrapper;
import unnamed.JsonParser;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResponseParser;
import unnamed.StringResourceIds;
import unnamed.ViewIds;
import unnamed.ApiResult;

public class SearchActivity extends BaseActivity implements CourseListAdapter.OnCourseActionListener, CourseListAdapter.OnSearchFilterListener {

    private static final String TAG = "SearchActivity";
    /**
     * Values of Message.what that background tasks send to MessageHandler; each one picks a branch
     * in dispatchMessage.
     */
    private static final int SEARCH_SUCCESS = 0;
    private static final int UPDATE_SUCCESS = 1;
    private static final int UPDATE_STATE = 2;
    private static final int DOWNLOAD_CATEGORY = 3;
    private static final int CATEGORY_SUCCESS = 4;
    private static final int ERROR_HAPPENED = 5;

    /**
     * Its showOverlay call on searchLayout is paired with dismissAll in the CATEGORY_SUCCESS,
     * SEARCH_SUCCESS and ERROR_HAPPENED branches.
     */
    private AccountHelper controller;
    private MessageHandler handler;

    private CourseListAdapter adapter;
    private RelativeLayout searchLayout;

    /**
     * Every distinct course across all categories, with a course listed in several categories kept
     * once. The list is ordered by descending id and is read or rebuilt only while holding lock,
     * because both executor tasks and the handler rebuild it.
     */
    private ArrayList<CourseItem> allCourses = new ArrayList<>();
    private ArrayList<CategoryItem> categories = new ArrayList<>();
    private ArrayList<BodyPartItem> bodyParts = new ArrayList<>();
    private ArrayList<String> timeLabels = new ArrayList<>();
    private ArrayList<String> calorieLabels = new ArrayList<>();
    /**
     * Price filter labels, and a label's position is the price filter index: 0 is the purchased
     * label, 1 is the free label, and from 2 onward come distinct non-zero coin amounts as decimal
     * strings in ascending order.
     */
    private ArrayList<String> filterLabels = new ArrayList<>();

    /**
     * Guards allCourses and partFilterOver, which are touched both from executor threads and from
     * the handler thread.
     */
    private final Object lock = new Object();
    /**
     * Set once filterByBodyParts has trimmed the body-part list, so later loads don't trim it
     * again; it is saved with the instance state.
     */
    private boolean partFilterOver = false;

    /**
     * Fires when the "joined_course" key it is registered under in onCreate changes, and moves the
     * re-read of joined ids to the executor.
     */
    private ContentObserver joinedCourseObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshJoinedStatesAsync();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_search);
        controller = new AccountHelper(this);
        handler = new MessageHandler(this);
        initViews(savedInstanceState);

        // Registration happens after initViews, so the adapter and handler already exist when the
        // first change arrives; onDestroy removes it again.
        DatabaseManager.registerObserver("joined_course", joinedCourseObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further onChange calls from starting executor work for a destroyed
        // activity.
        DatabaseManager.unregisterObserver(joinedCourseObserver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // allCourses and filterLabels are not saved, because initViews rebuilds both from the
        // saved categories.
        outState.putParcelableArrayList("categories", categories);
        outState.putParcelableArrayList("body_parts", bodyParts);
        // The displayed course list and the filter selections are saved as they stand, so the
        // restored screen shows them without running filterCourses again.
        outState.putIntArray("selected_status", adapter.getSelectedIndices());
        outState.putParcelableArrayList("courses", adapter.getCourses());
        outState.putBoolean("part_filter_over", partFilterOver);
    }

    private void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(ViewIds.title_text))
                .setText(getString(StringResourceIds.course_search_title));
        searchLayout = findViewById(ViewIds.search_layout);
        RecyclerView recyclerView = findViewById(ViewIds.search_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty course list and is filled once category data arrives,
        // either from a load message or from the saved state.
        adapter = new CourseListAdapter(new ArrayList<CourseItem>(), app.preferences.getOwnedCourses(),
                this, this, false);
        adapter.setHasHeader(true);
        recyclerView.setAdapter(adapter);
        adapter.setFilterListener(this);
        // The tag lists must be set before any load finishes, because the time and calorie label
        // indices are the ones timeRange and calorieRange expect.
        initFilterLabels();
        // A fresh start loads from the data store or the server. A restore rebuilds the derived
        // lists from the bundle and reloads only what came back empty or missing.
        if (savedInstanceState == null) {
            loadCategories();
            loadBodyParts();
        } else {
            categories = savedInstanceState.getParcelableArrayList("categories");
            // The two fixed price labels must be present before insertSortedFilterLabel runs,
            // since it starts comparing at position 2.
            filterLabels.clear();
            filterLabels.add(getString(StringResourceIds.course_buy_done));
            filterLabels.add(getString(StringResourceIds.course_free));
            synchronized (lock) {
                for (CategoryItem category : categories) {
                    for (CourseItem course : category.courses) {
                        if (!allCourses.contains(course)) {
                            int position = allCourses.size();
                            // Descending-id insertion puts the course before the first existing
                            // course with a smaller id. For example, ids [9, 5, 2] plus 7 stop at
                            // position 1 and give [9, 7, 5, 2]; if no smaller id is found, it goes
                            // at the end.
                            for (int i = 0; i != allCourses.size(); ++i) {
                                if (course.id > allCourses.get(i).id) {
                                    position = i;
                                    break;
                                }
                            }
                            allCourses.add(position, course);
                            insertSortedFilterLabel(course.coin);
                        }
                    }
                }
            }
            adapter.setCategoriesAndCoins(categories, filterLabels);
            // partFilterOver is restored before filterByBodyParts, so a list that was already
            // trimmed is not trimmed a second time.
            partFilterOver = savedInstanceState.getBoolean("part_filter_over");
            bodyParts = savedInstanceState.getParcelableArrayList("body_parts");
            if (bodyParts != null) {
                filterByBodyParts(bodyParts);
                adapter.setBodyParts(bodyParts);
            }
            adapter.setSelectedIndices(savedInstanceState.getIntArray("selected_status"));

            ArrayList<CourseItem> courses = savedInstanceState.getParcelableArrayList("courses");
            adapter.setCourses(courses);
            adapter.notifyDataSetChanged();
            // If the saved category list was empty (a load had not finished), the data is fetched
            // again; the same goes for body parts.
            if (categories.isEmpty()) {
                loadCategories();
            }
            if (bodyParts == null || bodyParts.isEmpty()) {
                loadBodyParts();
            }
        }
    }

    private void initFilterLabels() {
        // The label order here matches the indices of timeRange (seconds) and calorieRange: for
        // example, time index 1, "5~10", maps to 300..600 seconds.
        timeLabels.add(getString(StringResourceIds.course_card_time, "~5"));
        timeLabels.add(getString(StringResourceIds.course_card_time, "5~10"));
        timeLabels.add(getString(StringResourceIds.course_card_time, "10~15"));
        timeLabels.add(getString(StringResourceIds.course_card_time, "15~20"));
        timeLabels.add(getString(StringResourceIds.course_card_time, "20") + "~");
        calorieLabels.add(getString(StringResourceIds.course_card_calorie, "~20"));
        calorieLabels.add(getString(StringResourceIds.course_card_calorie, "20~40"));
        calorieLabels.add(getString(StringResourceIds.course_card_calorie, "40~60"));
        calorieLabels.add(getString(StringResourceIds.course_card_calorie, "60~80"));
        calorieLabels.add(getString(StringResourceIds.course_card_calorie, "80") + "~");
        adapter.setTagLists(timeLabels, calorieLabels);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchFilter(String[] selected) {
        // The list is recomputed from the adapter's own selected indices. The selected strings are
        // only used to build the tracking text, and they must have at least five entries, with an
        // empty string meaning the slot is unset.
        adapter.setCourses(filterCourses());
        adapter.notifyDataSetChanged();
        String desc = "";
        if (!selected[0].equals("")) {
            desc += "categoryId" + selected[0];
        }
        if (!selected[1].equals("")) {
            desc += " partsId" + selected[1];
        }
        if (!selected[2].equals("")) {
            desc += " time" + selected[2];
        }
        if (!selected[3].equals("")) {
            desc += " cal" + selected[3];
        }
        if (!selected[4].equals("")) {
            desc += "price" + selected[4];
        }
        desc += " searched";
        app.sessionTracker.trackEvent(TAG, desc);
    }

    @Override
    public void onCourseClick(int position) {
        // position indexes the adapter's current, filtered list and not allCourses.
        CourseItem course = adapter.getCourses().get(position);
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("course_id", course.id);
        intent.putExtra("course_name", course.name);
        startActivity(intent);
        String desc = "coursepostion" + position + " courseId" + course.id +
                " button pressed";
        app.sessionTracker.trackEvent(TAG, desc);
    }

    @Override
    public void onJoinClick(int position) {
        CourseItem course = adapter.getCourses().get(position);
        // The click toggles the join state: a course that is already joined is removed, and any
        // other course is stored as joined.
        if (course.joined) {
            undoJoinedCourse(course.id);
        } else {
            storeJoinedCourse(course.id);
        }
    }

    private void storeJoinedCourse(final long courseId) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The join time is stored as the current wall-clock time in milliseconds.
                boolean success = app.dataStore.storeJoinedCourse(courseId, System.currentTimeMillis());
                if (success) {
                    // On success it notifies the key that joinedCourseObserver is registered
                    // under, so the joined flags are read again and the list is refreshed.
                    DatabaseManager.notifyChange2("joined_course");
                    String desc = "courseId" + courseId + " coursejoined";
                    app.sessionTracker.trackEvent(TAG, desc);
                } else {
                    Logger.error(TAG, "#storeJoinedCourse failed!");
                }
            }
        });
    }

    private void undoJoinedCourse(final long courseId) {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // On success it sends the same "joined_course" notification as storeJoinedCourse,
                // so both directions refresh the list the same way.
                boolean success = app.dataStore.markCourseDeleted(courseId);
                if (success) {
                    DatabaseManager.notifyChange2("joined_course");
                    String desc = "courseId" + courseId + " courseUndojoin";
                    app.sessionTracker.trackEvent(TAG, desc);
                } else {
                    Logger.error(TAG, "#UndoJoinedCourse failed!");
                }
            }
        });
    }

    private void refreshJoinedStatesAsync() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<Long> joined = app.dataStore.getJoinedCourseIds();
                // The flags are set on the course objects held by categories; allCourses holds
                // those same objects, so the next filterCourses run sees the new states.
                for (CategoryItem category : categories) {
                    for (CourseItem course : category.courses) {
                        course.joined = joined.contains(course.id);
                    }
                }
                // The UPDATE_STATE message reruns filterCourses on the handler thread, so the
                // adapter is only changed there.
                handler.sendEmptyMessage(UPDATE_STATE);
            }
        });
    }

    // Applies each selected filter (category, body part, time, calories, price) in turn.
    private ArrayList<CourseItem> filterCourses() {
        // Each slot of the selected indices is one filter stage in a fixed order (0 category, 1
        // body part, 2 time, 3 calories, 4 price), and -1 skips that stage. Each stage keeps the
        // courses passing it from the previous stage's result, so the stages combine as an AND;
        // with nothing selected, the whole of allCourses is returned.
        int[] status = adapter.getSelectedIndices();
        ArrayList<CourseItem> filtered = new ArrayList<>();
        ArrayList<CourseItem> courses = new ArrayList<>(allCourses);
        for (int i = 0; i != status.length; ++i) {
            int index = status[i];
            if (index == -1) {
                continue;
            }
            switch (i) {
                case 0:
                    // The category stage does not scan the running list. Because slot 0 is always
                    // the first stage, it replaces the full course list with that category's
                    // courses, in the category's own order.
                    filtered.addAll(categories.get(index).courses);
                    break;
                case 1:
                    BodyPartItem part = bodyParts.get(index);
                    for (CourseItem course : courses) {
                        if (course.partIds.contains(part.partId)) {
                            filtered.add(course);
                        }
                    }
                    break;
                case 2:
                    Pair<Integer, Integer> range = timeRange(index);
                    // A negative upper bound means the range is open-ended, so only the lower
                    // bound is checked. Both bounds are inclusive, so a 300-second course passes
                    // both the ~5 and the 5~10 selections.
                    if (range.second >= 0) {
                        for (CourseItem course : courses) {
                            if (course.firstSectionTime >= range.first &&
                                    course.firstSectionTime <= range.second) {
                                filtered.add(course);
                            }
                        }
                    } else {
                        for (CourseItem course : courses) {
                            if (course.firstSectionTime >= range.first) {
                                filtered.add(course);
                            }
                        }
                    }
                    break;
                case 3:
                    range = calorieRange(index);
                    if (range.second >= 0) {
                        for (CourseItem course : courses) {
                            if (course.firstSectionCalorie >= range.first && course.firstSectionCalorie <= range.second) {
                                filtered.add(course);
                            }
                        }
                    } else {
                        for (CourseItem course : courses) {
                            if (course.firstSectionCalorie >= range.first) {
                                filtered.add(course);
                            }
                        }
                    }
                    break;
                case 4:
                    // Price index 0 keeps courses whose ids are in the adapter's purchased list,
                    // and index 1 keeps courses with zero coins.
                    if (index == 0) {
                        ArrayList<Long> purchases = adapter.getPurchasedIds();
                        for (CourseItem course : courses) {
                            if (purchases.contains(course.id)) {
                                filtered.add(course);
                            }
                        }
                    } else if (index == 1) {
                        for (CourseItem course : courses) {
                            if (course.coin == 0) {
                                filtered.add(course);
                            }
                        }
                    } else {
                        // Any higher index is read back from the label text. For example, with
                        // labels [purchased, free, "100", "300"], index 3 keeps only courses
                        // costing exactly 300 coins.
                        int money = Integer.parseInt(filterLabels.get(index));
                        for (CourseItem course : courses) {
                            if (course.coin == money) {
                                filtered.add(course);
                            }
                        }
                    }
                    break;
            }
            // The stage's result becomes the input of the next stage, and the scratch list is
            // emptied for reuse.
            courses.clear();
            courses.addAll(filtered);
            filtered.clear();
        }
        return courses;
    }

    // Range in seconds; an upper bound of -1 means no upper limit.
    private Pair<Integer, Integer> timeRange(int index) {
        // An index outside 0..4 falls through with (0, 0), which keeps only courses whose time is
        // exactly zero.
        Pair<Integer, Integer> range = new Pair<>(0, 0);
        switch (index) {
            case 0:
                range = new Pair<>(0, 300);
                break;
            case 1:
                range = new Pair<>(300, 600);
                break;
            case 2:
                range = new Pair<>(600, 900);
                break;
            case 3:
                range = new Pair<>(900, 1200);
                break;
            case 4:
                range = new Pair<>(1200, -1);
                break;
        }
        return range;
    }

    // An upper bound of -1 means no upper limit.
    private Pair<Integer, Integer> calorieRange(int index) {
        // Uses the same convention as timeRange: the bounds are inclusive, and an index outside
        // 0..4 yields (0, 0).
        Pair<Integer, Integer> range = new Pair<>(0, 0);
        switch (index) {
            case 0:
                range = new Pair<>(0, 20);
                break;
            case 1:
                range = new Pair<>(20, 40);
                break;
            case 2:
                range = new Pair<>(40, 60);
                break;
            case 3:
                range = new Pair<>(60, 80);
                break;
            case 4:
                range = new Pair<>(80, -1);
                break;
        }
        return range;
    }

    private void loadBodyParts() {
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A non-empty cached "body_parts" value is used and the server is skipped. With no
                // cache and no network, nothing is loaded and no message is sent.
                String value = app.dataStore.getHash("body_parts");
                if (!TextUtils.isEmpty(value)) {
                    JsonObjectWrapper json = JsonParser.parse(value);
                    // The cached value is a JSON object whose "all_parts" field holds the part
                    // list.
                    bodyParts = ResponseParser.parsePartList(json.getString("all_parts"));
                    // This trim only happens if the categories have already filled allCourses;
                    // otherwise the category load calls it later.
                    filterByBodyParts(bodyParts);
                    handler.sendEmptyMessage(UPDATE_SUCCESS);
                } else {
                    if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
                        ApiResult result = app.serverApi.getBodyParts();
                        // Result code 1 is taken as success; on any other code the body parts stay
                        // empty and no message is posted.
                        if (result.code == 1) {
                            bodyParts = (ArrayList<BodyPartItem>) result.data;
                            filterByBodyParts(bodyParts);
                            handler.sendEmptyMessage(UPDATE_SUCCESS);
                        }
                    }
                }
            }
        });
    }

    private void loadCategories() {
        // The overlay is shown before the executor task starts, and later a success or error
        // branch of the handler calls dismissAll.
        controller.showOverlay(searchLayout);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String value = app.dataStore.getHash("all_category");
                // A cached "all_category" value is used at once and posts CATEGORY_SUCCESS. The
                // server fetch still follows through the DOWNLOAD_CATEGORY message below.
                if (!TextUtils.isEmpty(value)) {
                    // Joined flags are set here from the data store. The server path sets them
                    // afterwards through refreshJoinedStatesAsync.
                    categories = ResponseParser.parseCategoryList(value, app);
                    removeSpecialCategoryItems(categories);
                    filterLabels.clear();
                    filterLabels.add(getString(StringResourceIds.course_buy_done));
                    filterLabels.add(getString(StringResourceIds.course_free));
                    ArrayList<Long> joined = app.dataStore.getJoinedCourseIds();
                    synchronized (lock) {
                        allCourses.clear();
                        for (CategoryItem category : categories) {
                            for (CourseItem course : category.courses) {
                                course.joined = joined.contains(course.id);
                                if (!allCourses.contains(course)) {
                                    int position = allCourses.size();
                                    for (int i = 0; i != allCourses.size(); ++i) {
                                        if (course.id > allCourses.get(i).id) {
                                            position = i;
                                            break;
                                        }
                                    }
                                    allCourses.add(position, course);
                                    insertSortedFilterLabel(course.coin);
                                }
                            }
                        }
                    }
                    // A no-op until both body parts and courses are present and no trim has
                    // happened yet, so whichever load finishes second performs the trim.
                    filterByBodyParts(bodyParts);
                    handler.sendEmptyMessage(CATEGORY_SUCCESS);
                }
                // Sent whether or not a cache existed. arg1 is 1 when there was no cached value,
                // which makes the handler show the overlay again before fetching.
                Message conditioned = Message.obtain();
                conditioned.what = DOWNLOAD_CATEGORY;
                conditioned.arg1 = TextUtils.isEmpty(value) ? 1 : 0;
                handler.sendMessage(conditioned);
            }
        });
    }

    // Keeps only the body parts used by at least one course; done once.
    private void filterByBodyParts(ArrayList<BodyPartItem> parts) {
        // The trim needs both a non-empty part list and a non-empty allCourses, and it runs at
        // most once per partFilterOver. It first collects the distinct part ids used by any
        // course, then keeps, in their existing order, only the parts whose partId is in that set.
        synchronized (lock) {
            if (parts.size() != 0 && allCourses.size() != 0 && !partFilterOver) {
                ArrayList<BodyPartItem> filtered = new ArrayList<>();
                ArrayList<Long> ids = new ArrayList<>();
                for (CourseItem course : allCourses) {
                    for (long part : course.partIds) {
                        if (!ids.contains(part)) {
                            ids.add(part);
                        }
                    }
                }
                for (BodyPartItem part : parts) {
                    if (ids.contains(part.partId)) {
                        filtered.add(part);
                    }
                }
                // The caller's list is changed in place, so the bodyParts list the adapter holds
                // sees the trim.
                parts.clear();
                parts.addAll(filtered);
                partFilterOver = true;
            }
        }
    }

    // Drops the category with id 6 from the list.
    private void removeSpecialCategoryItems(ArrayList<CategoryItem> categories) {
        // Only the first category with id 6 is removed, and the loop exits straight after the
        // removal, before the shifted indices could matter.
        for (int i = 0; i != categories.size(); ++i) {
            if (categories.get(i).id == 6) {
                categories.remove(i);
                break;
            }
        }
    }

    // The first two labels are fixed; price labels after them stay sorted ascending.
    private void insertSortedFilterLabel(int money) {
        // A zero amount is skipped because the fixed free label at index 1 already covers it, and
        // an amount already in the list is skipped too.
        String label = String.valueOf(money);
        if (filterLabels.contains(label) || money == 0) {
            return;
        }
        if (filterLabels.size() == 2) {
            filterLabels.add(label);
            return;
        }
        // Comparison starts at index 2 so the two fixed text labels are never parsed as numbers.
        // For example, with [purchased, free, "100", "300"], 200 is inserted at index 3 to give
        // "100", "200", "300"; an amount larger than all of them is appended.
        for (int i = 2; i != filterLabels.size(); ++i) {
            if (money < Integer.parseInt(filterLabels.get(i))) {
                filterLabels.add(i, label);
                return;
            }
        }
        if (!filterLabels.contains(label)) {
            filterLabels.add(label);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages don't keep a finished activity
     * in memory. Messages that arrive after the activity is collected are ignored.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<SearchActivity> activityRef;

        MessageHandler(SearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The handler is built in onCreate, so every branch runs on that thread, and this is where
         * the adapter and overlay are changed. Background Runnables started here report back by
         * sending another message to this same handler.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            final SearchActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case CATEGORY_SUCCESS:
                        activity.controller.dismissAll();
                        activity.adapter.setCategoriesAndCoins(activity.categories, activity.filterLabels);
                        activity.adapter.setCourses(activity.filterCourses());
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case UPDATE_SUCCESS:
                        activity.adapter.setBodyParts(activity.bodyParts);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case UPDATE_STATE:
                        activity.adapter.setCourses(activity.filterCourses());
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case DOWNLOAD_CATEGORY:
                        // With no network the fetch is skipped entirely, and the list keeps
                        // whatever the cache gave.
                        if (!NetworkUtils.isNetworkAvailable(activity)) {
                            break;
                        }
                        if (msg.arg1 == 1) {
                            activity.controller.showOverlay(activity.searchLayout);
                        }
                        BaseApplication.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = activity.app.serverApi.getCategories();
                                if (result.code == 1) {
                                    // The server list replaces categories wholesale, and the id-6
                                    // category is dropped before the rebuild message is sent.
                                    activity.categories = (ArrayList<CategoryItem>) result.data;
                                    activity.removeSpecialCategoryItems(activity.categories);
                                    sendEmptyMessage(SEARCH_SUCCESS);
                                } else {
                                    sendEmptyMessage(ERROR_HAPPENED);
                                }
                            }
                        });
                        break;
                    case SEARCH_SUCCESS:
                        activity.controller.dismissAll();
                        // This rebuild repeats the cached-path logic on the handler thread: the
                        // fixed price labels, descending-id insertion, and the price labels sorted
                        // as courses are added.
                        activity.filterLabels.clear();
                        activity.filterLabels.add(activity.getString(StringResourceIds.course_buy_done));
                        activity.filterLabels.add(activity.getString(StringResourceIds.course_free));
                        synchronized (activity.lock) {
                            activity.allCourses.clear();
                            for (CategoryItem category : activity.categories) {
                                for (CourseItem course : category.courses) {
                                    if (!activity.allCourses.contains(course)) {
                                        int position = activity.allCourses.size();
                                        for (int i = 0; i != activity.allCourses.size(); ++i) {
                                            if (course.id > activity.allCourses.get(i).id) {
                                                position = i;
                                                break;
                                            }
                                        }
                                        activity.allCourses.add(position, course);
                                        activity.insertSortedFilterLabel(course.coin);
                                    }
                                }
                            }
                        }
                        // If body parts loaded before the categories arrived, this is the call
                        // that trims them.
                        activity.filterByBodyParts(activity.bodyParts);
                        activity.adapter.setCategoriesAndCoins(activity.categories, activity.filterLabels);
                        activity.adapter.setCourses(activity.filterCourses());
                        activity.adapter.notifyDataSetChanged();
                        // Server categories arrive without joined flags, so the flags are read
                        // here, and the UPDATE_STATE message then refilters the list with them.
                        activity.refreshJoinedStatesAsync();
                        break;
                    case ERROR_HAPPENED:
                        activity.controller.dismissAll();
                        Logger.error(TAG, "Error happened.");
                        break;
                }
            }
        }
    }
}
