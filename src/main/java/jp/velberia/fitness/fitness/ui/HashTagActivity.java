/*
 * Searches the server's hash tags as the user types. It returns either a tapped tag or the typed
 * text under "str_hash_tag". Typing is throttled to one search per 500 ms through searchHandler
 * and pendingSearch, and the searching flag lets only one request run at a time. Each request runs
 * on the shared executor and posts to HashTagHandler. Message 0 replaces tags and refreshes the
 * list, and message 1 shows and logs the server's error text. onCreate starts one search with a
 * null query before any typing.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.AccountHelper;
import unnamed.HashTagAdapter;
import unnamed.Logger;
import unnamed.LayoutRes;
import unnamed.MenuRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class HashTagActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, TextWatcher, HashTagAdapter.ItemClickListener {

    // FIELD DECLARATIONS ----------------------------------------------------------------------------------------------

    private ArrayList tags;
    private HashTagAdapter adapter;
    private HashTagHandler handler;
    private AccountHelper dialogHelper;
    /**
     * Set when a request starts and cleared by the worker after it has posted the result. A search
     * asked for while it is set returns at once and is not queued or retried.
     */
    private AtomicBoolean searching = new AtomicBoolean(false);
    /**
     * The time of the last search started by typing, in milliseconds. It starts at 0, so the first
     * edit searches at once.
     */
    private long lastSearchTime = 0;
    private String query;
    // A plain main-thread handler: a post to HashTagHandler would also run its message 0.
    private final Handler searchHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads query when it runs, not when it was posted, so the deferred search uses the newest
     * text. It also moves lastSearchTime forward so the next edit's 500 ms window starts from this
     * search.
     */
    private final Runnable pendingSearch = new Runnable() {
        @Override
        public void run() {
            lastSearchTime = System.currentTimeMillis();
            searchTags(query);
        }
    };

    // PRIVATE METHODS -------------------------------------------------------------------------------------------------

    private void setupViews() {
        TextView tv = findViewById(ViewIds.title_text);
        tv.setText(StringResourceIds.hash_tag_title);

        Toolbar toolbar = this.findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        TextInputEditText query = findViewById(ViewIds.hash_tag_input);
        query.addTextChangedListener(this);

        RecyclerView hashTagList = findViewById(ViewIds.hash_tag_list);
        hashTagList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HashTagAdapter(this, this);
        hashTagList.setAdapter(adapter);
    }

    /**
     * Returns without a search when one is already running or the network is unavailable. The
     * result arrives only through the handler messages below.
     */
    private void searchTags(final String query) {
        if (searching.get()) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        searching.set(true);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.searchHashTags(query);
                // A code of 1 sends result.data as message 0. Any other code sends result.message
                // as message 1.
                if (result.code == 1) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = result.data;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result.message;
                    handler.sendMessage(msg);
                }
                // The flag is cleared only after the message is queued, so a result is posted
                // before the next search can start.
                searching.set(false);
            }
        });
    }

    /**
     * Sends the given text back with RESULT_OK and closes the screen. A null value is passed
     * through as is.
     */
    private void returnResult(String query) {
        Intent intent = new Intent();
        intent.putExtra("str_hash_tag", query);
        setResult(RESULT_OK, intent);
        finish();
    }

    // CALLBACKS -------------------------------------------------------------------------------------------------------

    @Override
    public void afterTextChanged(Editable editable) {
        long timeNow = System.currentTimeMillis();
        // Edits within 500 ms of the last accepted one are deferred until the 500 ms have passed.
        // For example, keys at 0, 300 and 400 ms search at 0 and 500. query always holds the typed text.
        query = editable.toString();
        // Any deferred search still waiting is dropped first, so at most one is pending and it
        // uses the latest text.
        searchHandler.removeCallbacks(pendingSearch);
        if (timeNow - lastSearchTime < 500) {
            searchHandler.postDelayed(pendingSearch, 500 - (timeNow - lastSearchTime));
            return;
        }
        lastSearchTime = timeNow;
        searchTags(query);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Ignore
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Ignore
    }

    // OVERRIDDEN METHODS ----------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_hash_tag);
        // The handler, dialog helper and tag list are set before setupViews and the first search,
        // which post to and read from them.
        handler = new HashTagHandler(this);
        dialogHelper = new AccountHelper(this);
        tags = new ArrayList();
        setupViews();
        // The first search sends a null query straight to searchHashTags, so the list can fill
        // before the user types.
        searchTags(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.hash_tag_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returns query, which is null until an edit has been made and otherwise holds the
        // typed text.
        returnResult(query);
        return true;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes tags, the same list the handler last passed to the adapter, so list
        // rows and entries line up.
        returnResult((String) tags.get(position));
    }

    // HANDLER ---------------------------------------------------------------------------------------------------------

    private static class HashTagHandler extends Handler {
        /**
         * A weak reference, so a search still in flight does not keep a finished activity alive.
         */
        private WeakReference activityRef;

        HashTagHandler(HashTagActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            HashTagActivity activity = (HashTagActivity) activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // The field is replaced before the adapter is notified, so onItemClick
                        // reads the same list the rows show.
                        activity.tags = (ArrayList) msg.obj;
                        activity.adapter.notifyItemsChanged(activity.tags);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        // Only a String is shown and logged. A null or other object from the
                        // server result is ignored.
                        if (msg.obj instanceof String) {
                            String message = (String) msg.obj;
                            activity.dialogHelper.showMessage(message);
                            Logger.error("HashTagActivity", "Error happened: " + message);
                        }
                        break;
                }
            }
        }
    }
}
