/*
 * Lists the user's expiring coins, fetched with fetchCoinSummary through a static AsyncTask that
 * holds the activity weakly. loadCoins checks the network, covers contentLayout with an overlay
 * and starts the task on the thread pool; onPostExecute removes the overlay and either fills the
 * adapter or shows the server's message. coinsLoaded records that the adapter holds fetched items,
 * so onSaveInstanceState can store them and initViews can restore them without a new request.
 */
package jp.velberia.fitness.fitness.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ApiResult;
import unnamed.AccountHelper;
import unnamed.ExpiringCoinAdapter;
import unnamed.ExpiringCoinItem;
import unnamed.NetworkUtils;
import unnamed.ViewIds;
import unnamed.LayoutRes;
import unnamed.StringResourceIds;

public class CoinExpireActivity extends BaseActivity {
    public RelativeLayout contentLayout;
    public ExpiringCoinAdapter adapter;
    public AccountHelper uiHelper;
    /**
     * Set only once items have reached the adapter, either from a successful load or from a
     * restore.
     */
    private boolean coinsLoaded;

    public static class CoinLoadTask extends AsyncTask<Void, Void, ApiResult> {
        public WeakReference<CoinExpireActivity> activityRef;

        public CoinLoadTask(CoinExpireActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public ApiResult doInBackground(Void... voids) {
            CoinExpireActivity activity = activityRef.get();
            // A collected activity gives a null result, which onPostExecute drops without touching
            // the UI.
            if (activity == null)
                return null;

            return activity.app.serverApi.fetchCoinSummary();
        }

        @Override
        public void onPostExecute(ApiResult apiResult) {
            super.onPostExecute(apiResult);
            CoinExpireActivity activity = activityRef.get();
            if (activity == null || apiResult == null)
                return;

            activity.uiHelper.dismissAll();
            // A failed load leaves coinsLoaded false, so nothing is saved and a restore fetches
            // again.
            if (apiResult.code == 1) {
                activity.adapter.setItems((ArrayList<ExpiringCoinItem>) apiResult.data);
                activity.coinsLoaded = true;
                activity.adapter.notifyDataSetChanged();
            } else
                activity.uiHelper.showMessage(apiResult.message);
        }
    }

    public final void loadCoins() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            uiHelper.showToastResource(StringResourceIds.network_error);
            return;
        }

        uiHelper.showOverlay(contentLayout);
        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
        // behind them on the default serial executor.
        new CoinLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(ViewIds.title_text);
        // The int overload of setText loads the string resource by its id.
        titleText.setText(StringResourceIds.coin_expire_title);
        contentLayout = findViewById(ViewIds.coin_expire_layout);

        RecyclerView recyclerView = findViewById(ViewIds.coin_expire_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExpiringCoinAdapter(this);
        recyclerView.setAdapter(adapter);

        // A restore with saved items shows them and makes no request.
        if (savedInstanceState == null || !savedInstanceState.containsKey("coins"))
            loadCoins();
        else {
            coinsLoaded = true;
            adapter.setItems(savedInstanceState.<ExpiringCoinItem>getParcelableArrayList("coins"));
            adapter.notifyDataSetChanged();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_coin_expire);

        uiHelper = new AccountHelper(this);
        initViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The adapter's current items are saved once loaded; initViews passes them back to
        // setItems on restore.
        if (coinsLoaded)
            outState.putParcelableArrayList("coins", adapter.getItems());
    }
}
