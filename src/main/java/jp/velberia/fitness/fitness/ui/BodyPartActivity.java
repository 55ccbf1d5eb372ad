/*
 * Shows the list of body parts fetched from the server. onCreate shows a loading overlay, sets the
 * toolbar title from the intent, binds the empty list to the adapter, starts loadItems and
 * registers a receiver so each connectivity broadcast reloads. loadItems runs getBodyParts on the
 * shared executor, stores the result on the activity and posts what 1 or what 2 to BodyHandler,
 * which refreshes the adapter or shows the error on the main thread.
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

import unnamed.ApiResult;
import unnamed.NetworkUtils;
import unnamed.BodyPartAdapter;
import unnamed.AccountHelper;
import unnamed.LayoutRes;
import unnamed.StringResourceIds;
import unnamed.ViewIds;

public class BodyPartActivity extends BaseActivity {
    /**
     * Replaced as a whole from the worker thread by setItems, so handler case 1 passes the new
     * list to the adapter.
     */
    public ArrayList items = new ArrayList();
    public BodyPartAdapter adapter;
    public BodyHandler handler;
    public AccountHelper loadingHelper;

    public static class BodyHandler extends Handler {
        /**
         * Weak, so queued messages do not keep a destroyed activity in memory; a collected
         * activity makes the handler return early.
         */
        public final WeakReference activityRef;
        public BodyHandler(BodyPartActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            BodyPartActivity activity = (BodyPartActivity)activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what)
            {
                case 1 :
                    // setPartItems is repeated here because the list object was swapped after the
                    // adapter got the first one.
                    getAdapter(activity).setPartItems(getItems(activity));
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
        // Offline, the overlay is removed and an error shown; the next connectivity broadcast
        // retries.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            loadingHelper.dismissAll();
            loadingHelper.showMessageResource(StringResourceIds.network_error);
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking call on the executor thread; code 1 means success, and any other code
                // sends message.
                ApiResult result = app.serverApi.getBodyParts();
                if (result.code == 1)
                {
                    setItems(BodyPartActivity.this, (ArrayList)result.data);
                    getHandler(BodyPartActivity.this).sendEmptyMessage(1);
                }
                else
                {
                    // The message text travels in obj and is shown by handler case 2.
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = result.message;
                    getHandler(BodyPartActivity.this).sendMessage(msg);
                }
            }
        });
    }

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadItems(BodyPartActivity.this);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_body_part);
        // Created on the main thread and before loadItems, so the worker has a handler to post to.
        handler = new BodyHandler(this);
        loadingHelper = new AccountHelper(this);
        // The overlay stays until handler case 1 or 2 or the offline branch calls dismissAll.
        loadingHelper.showOverlay((RelativeLayout) findViewById(ViewIds.rl_body_part));

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        // A tap anywhere on the toolbar closes the screen.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(ViewIds.title_text);
        titleText.setText(getIntent().getStringExtra("toolbar_title"));


        RecyclerView listView = (RecyclerView)findViewById(ViewIds.rv_body_part_list);
        // Built with 0 and filled with setPartItems, where the actions screen uses 1 and
        // setActionItems.
        adapter = new BodyPartAdapter(this, 0);
        adapter.setPartItems(items);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(this));

        loadItems();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 a runtime receiver must declare whether it is exported; RECEIVER_EXPORTED
        // lets the system connectivity broadcast reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(networkReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver stops reloading after the
        // activity is destroyed.
        unregisterReceiver(networkReceiver);
    }

    /**
     * Static accessors used by the runnable, the receiver and the handler to reach the activity's
     * members.
     */
    public static void reloadItems(BodyPartActivity activity) {
        activity.loadItems();
    }

    public static ArrayList getItems(BodyPartActivity activity) {
        return activity.items;
    }

    public static void setItems(BodyPartActivity activity,
                                 ArrayList items) {
        activity.items = items;
    }

    public static BodyHandler getHandler(BodyPartActivity activity) {
        return activity.handler;
    }

    public static BodyPartAdapter getAdapter(BodyPartActivity activity) {
        return activity.adapter;
    }

    public static AccountHelper getLoadingHelper(BodyPartActivity activity) {
        return activity.loadingHelper;
    }
}
