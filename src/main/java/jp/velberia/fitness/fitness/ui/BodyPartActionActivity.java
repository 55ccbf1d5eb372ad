/*
 * Shows the actions for one body part, fetched from the server. onCreate reads part_id and the
 * title, shows a loading overlay, binds the empty list to the adapter, starts loadItems and
 * registers a receiver so each connectivity broadcast reloads. loadItems fetches on the shared
 * executor, stores the list on the activity and posts what 1 for a refresh or what 2 with an error
 * text to ActionHandler, which updates the screen on the main thread.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import unnamed.ApiResult;
import unnamed.BodyPartAdapter;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class BodyPartActionActivity extends BaseActivity {
    public long partId;
    /**
     * Replaced as a whole by setItems from the worker thread, so the adapter must be handed the
     * new list on message 1.
     */
    public ArrayList items = new ArrayList();
    public BodyPartAdapter adapter;
    public RecyclerView listView;
    public AccountHelper loadingHelper;
    public ActionHandler handler;

    public static class ActionHandler extends Handler {
        /**
         * A weak reference, so messages still queued after the activity is gone are dropped
         * instead of touching it.
         */
        public WeakReference activityRef;
        public ActionHandler(BodyPartActionActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // The normal dispatch runs first, then this class handles what 1 and what 2 itself.
            super.dispatchMessage(msg);

            BodyPartActionActivity activity =
                    (BodyPartActionActivity)activityRef.get();
            if (activity == null)
            {
                return ;
            }

            switch (msg.what)
            {
                case 1 :
                    // Needed because setItems swapped in a new list object, so the adapter's
                    // earlier reference is stale.
                    getAdapter(activity).setActionItems(getItems(activity));
                    getAdapter(activity).notifyDataSetChanged();
                    getLoadingHelper(activity).dismissAll();
                    break;
                case 2 :
                    getLoadingHelper(activity).dismissAll();
                    getLoadingHelper(activity).showMessage((String)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    public final void loadItems() {
        // When offline, the overlay is removed and an error shown; the next connectivity broadcast
        // calls loadItems again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingHelper.dismissAll();
            loadingHelper.showMessageResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // A blocking server call, run on the executor thread rather than the main thread.
                ApiResult result =
                        app.serverApi.getBodyPartActions(getPartId(BodyPartActionActivity.this));
                if (result.code == 1)
                {
                    // The list is stored on the worker thread; the message then moves the adapter
                    // update to the main thread.
                    setItems(BodyPartActionActivity.this, (ArrayList)result.data);
                    getHandler(BodyPartActionActivity.this).sendEmptyMessage(1);
                }
                else
                {
                    // obj carries the server's message text, which handler case 2 shows.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = result.message;
                    getHandler(BodyPartActionActivity.this).sendMessage(msg);
                }
            }
        });
    }

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadItems(BodyPartActionActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_body_part);
        // Created on the main thread without a Looper argument, so its messages run there; it must
        // exist before loadItems posts to it.
        handler = new ActionHandler(this);

        RelativeLayout rootLayout = (RelativeLayout) findViewById(ViewIds.rl_body_part);
        loadingHelper = new AccountHelper(this);
        loadingHelper.showOverlay(rootLayout);

        Intent intent = getIntent();
        // Defaults to 0 when the caller gives no part_id.
        partId = intent.getLongExtra("part_id", 0);
        String toobarTitle = intent.getStringExtra("toolbar_title");

        listView = (RecyclerView)findViewById(ViewIds.rv_body_part_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The same adapter class as the body part list, built here with 1 and filled with
        // setActionItems.
        adapter = new BodyPartAdapter(this, 1);
        adapter.setActionItems(items);
        listView.setAdapter(adapter);

        loadItems();

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // A tap anywhere on the toolbar closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(toobarTitle);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 a runtime receiver must declare whether it is exported; RECEIVER_EXPORTED
        // lets the system connectivity broadcast reach it.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(networkReceiver, intentFilter,
        			Context.RECEIVER_EXPORTED);
        } else {
        	registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so broadcasts stop reaching the receiver once the
        // activity is destroyed.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Static accessors used by the runnable, the receiver and the handler to reach the activity's
     * members.
     */
    public static void reloadItems(BodyPartActionActivity activity) {
        activity.loadItems();
    }

    public static long getPartId(BodyPartActionActivity activity) {
        return activity.partId;
    }

    public static void setItems(BodyPartActionActivity activity,
                                 ArrayList items) {
        activity.items = items;
    }

    public static BodyPartActionActivity.ActionHandler
            getHandler(BodyPartActionActivity activity) {
        return activity.handler;
    }

    public static AccountHelper getLoadingHelper(BodyPartActionActivity activity) {
        return activity.loadingHelper;
    }

    public static BodyPartAdapter getAdapter(BodyPartActionActivity activity) {
        return activity.adapter;
    }

    public static ArrayList getItems(BodyPartActionActivity activity) {
        return activity.items;
    }
}
