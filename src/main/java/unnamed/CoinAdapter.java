/*
 * Shows the coin balance as row 0 and the coin packs after it, so adapter position p shows
 * items.get(p - 1). getItemViewType returns 0 for the balance row and 1 otherwise, and
 * onCreateViewHolder uses that to pick the holder. onBindViewHolder picks the binding from the
 * holder's class. A tap on a pack's price button passes that pack to the Listener. setCoinBalance
 * and setItems only replace the data; the list shows the change once the caller notifies the
 * adapter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.R;

/**
 * The coin charge list (CoinChargeActivity): the balance on top, then one row per coin pack with
 * its store price; a row's button hands the pack to the listener.
 */
public class CoinAdapter extends RecyclerView.Adapter {
    public interface Listener {
        /**
         * Receives the pack whose price button was tapped.
         */
        void startPurchase(IapCoinProduct product);
    }

    public class BalanceViewHolder extends RecyclerView.ViewHolder {
        public TextView ownCoinText;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            ownCoinText = (TextView) itemView.findViewById(ViewIds.coin_own);
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView coinText, descriptionText;
        public Button priceButton;

        public ProductViewHolder(View itemView) {
            super(itemView);
            coinText = (TextView) itemView.findViewById(ViewIds.coin);
            descriptionText = (TextView) itemView.findViewById(ViewIds.description);
            priceButton = (Button) itemView.findViewById(ViewIds.coin_charge);
            priceButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Subtracts one to skip the balance row. While the holder is detached,
            // getAdapterPosition returns -1, which gives -2, and the range check then ignores the
            // tap.
            int position = getAdapterPosition() - 1;
            if (position >= 0 && position < items.size()) {
                listener.startPurchase(items.get(position));
            }
        }
    }

    public Context context;
    public Listener listener;
    /**
     * setItems swaps in the caller's list itself, so later changes the caller makes to that list
     * show at the next bind.
     */
    public ArrayList<IapCoinProduct> items = new ArrayList<>();
    /**
     * Shown in the balance row; 0 until setCoinBalance is called.
     */
    public int coinBalance = 0;

    public CoinAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the balance row from getItemViewType; any other type gets a product row.
        if (viewType == 0)
            return new BalanceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coin_balance, parent, false));

        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coin_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BalanceViewHolder) {
            ((BalanceViewHolder) holder).ownCoinText.setText(String.valueOf(coinBalance));
        } else {
            // Position 0 is the balance row, so packs start at position 1.
            IapCoinProduct product = items.get(position - 1);
            ProductViewHolder h = (ProductViewHolder) holder;
            // The coin_amount string is formatted with the pack's coin count.
            h.coinText.setText(context.getString(R.string.coin_amount, product.coin));
            h.descriptionText.setText(product.description);
            // the store's price text (kept in title); a word when the store gave none
            h.priceButton.setText(android.text.TextUtils.isEmpty(product.title)
                    ? context.getString(StringResourceIds.coin_charge) : product.title);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the balance row, which keeps onCreateViewHolder and onBindViewHolder
        // in step.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // for header
        return items.size() + 1;
    }

    /**
     * Stores the value only; the balance row is redrawn at its next bind.
     */
    public void setCoinBalance(int balance) {
        coinBalance = balance;
    }

    /**
     * Replaces the reference without copying; the caller must notify the adapter for the rows to
     * change.
     */
    public void setItems(ArrayList<IapCoinProduct> items) {
        this.items = items;
    }
}
