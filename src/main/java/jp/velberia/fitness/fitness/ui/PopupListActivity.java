/*
 * Shows a list of popup items fetched from the server. onCreate creates the handler, the progress
 * helper and the views, then calls loadPopupList. loadPopupList covers listLayout with an overlay
 * and calls the server on the shared executor. The worker stores the list in items and posts
 * message 0 or 1 to PopupHandler, which runs on the main thread, removes the overlay, and either
 * fills the adapter or shows the error.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.ApiResult;
import unnamed.AccountHelper;
import unnamed.DatabaseManager;
import unnamed.Logger;
import unnamed.ViewIds;
import unnamed.LayoutRes;
import unnamed.NetworkUtils;
import unnamed.PopupAdapter;
import unnamed.PopupItem;
import unnamed.StringResourceIds;

public class PopupListActivity extends BaseActivity {

    public PopupAdapter adapter;
    public RelativeLayout listLayout;
    public AccountHelper progressHelper;
    public PopupHandler popupHandler;
    public ArrayList<PopupItem> items;

    /**
     * The handler is built in onCreate, so the no-argument constructor binds it to the main
     * looper, and worker messages are handled where views may be touched. The activity is held
     * weakly, so a queued message does not keep a finished screen alive; the message is dropped
     * once the activity is collected.
     */
    public static class PopupHandler extends Handler {
        public WeakReference<PopupListActivity> activityRef;

        public PopupHandler(PopupListActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
            PopupListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (message.what) {
                // list loaded
                case 0:
                    activity.progressHelper.dismissAll();
                    // items was assigned on the worker before this message was sent, so the
                    // adapter gets the list that was just loaded.
                    activity.adapter.setItems(activity.items);
                    activity.adapter.notifyDataSetChanged();
                    break;

                // request failed, obj holds the error message
                case 1:
                    activity.progressHelper.dismissAll();
                    String error = (String) message.obj;
                    // A null or empty error only removes the overlay; nothing is logged or shown.
                    if (!TextUtils.isEmpty(error)) {
                        Logger.error("PopupListActivity", "Error happened: " + error);
                        activity.progressHelper.showMessage(error);
                    }
                    break;
            }
        }
    }

    /**
     * When offline, it returns with a toast before any overlay is shown. It must run after
     * initViews, because it uses listLayout and the handler uses adapter.
     */
    public final void loadPopupList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            progressHelper.showToastResource(StringResourceIds.network_error);
            return;
        }
        progressHelper.showOverlay(listLayout);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult result = app.serverApi.getPopupList();
                if (result.code == 1) {
                    items = (ArrayList<PopupItem>) result.data;
                    // Starting at -1 means an empty list stores -1; for ids 3, 7 and 5 the loop
                    // leaves 7.
                    long maxItemId = -1;
                    for (PopupItem item : items) {
                        if (item.id > maxItemId) {
                            maxItemId = item.id;
                        }
                    }
                    // Both steps finish on the worker before message 0 is sent, so they are done
                    // by the time the list appears.
                    app.preferences.setNoticeData(maxItemId, false);
                    DatabaseManager.notifyChange2("dummy_notice_badge");
                    popupHandler.sendEmptyMessage(0);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = result.message;
                    popupHandler.sendMessage(message);
                }
            }
        });
    }

    public final void initViews() {
        TextView titleText = findViewById(ViewIds.title_text);
        titleText.setText(StringResourceIds.popup_list_title);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        RecyclerView popupListView = findViewById(ViewIds.popup_list_view);
        popupListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PopupAdapter(this);
        popupListView.setAdapter(adapter);

        listLayout = findViewById(ViewIds.list_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_popup_list);
        popupHandler = new PopupHandler(this);
        // Both are created before loadPopupList, because its worker and its handler paths use
        // them.
        progressHelper = new AccountHelper(this);
        initViews();
        loadPopupList();
    }
}
