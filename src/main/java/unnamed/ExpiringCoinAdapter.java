/*
 * Binds a list of ExpiringCoinItem to RecyclerView rows inflated from item_coin_expire. Each view
 * holder caches its two text views, so binding only formats the coin amount and expiry date
 * through string resources. The list is replaced wholesale through setItems, which calls no notify
 * method, so the caller must refresh the view after swapping it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.R;

/**
 * The coins about to expire (CoinExpireActivity): one row per amount with its expiry date.
 */
public class ExpiringCoinAdapter extends RecyclerView.Adapter {
    /**
     * Finds the two text views once per inflated row, so rebinding does no view search.
     */
    public class ExpireViewHolder extends RecyclerView.ViewHolder {
        public TextView coinText, expireText;

        public ExpireViewHolder(View itemView) {
            super(itemView);
            coinText = (TextView) itemView.findViewById(ViewIds.coin);
            expireText = (TextView) itemView.findViewById(ViewIds.expire);
        }
    }

    public Context context;
    public ArrayList<ExpiringCoinItem> items = new ArrayList<>();

    public ExpiringCoinAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ExpireViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coin_expire, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpiringCoinItem item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates ExpireViewHolder.
        ExpireViewHolder h = (ExpireViewHolder) holder;
        h.coinText.setText(context.getString(R.string.coin_amount, item.coin));
        h.expireText.setText(context.getString(StringResourceIds.coin_expire_date, item.expireDate));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up on the next
     * bind.
     */
    public void setItems(ArrayList<ExpiringCoinItem> items) {
        this.items = items;
    }

    public ArrayList<ExpiringCoinItem> getItems() {
        return items;
    }
}
