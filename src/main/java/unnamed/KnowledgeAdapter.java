/*
 * Lays out the article rows followed by one footer position while hasMore is set, telling the two
 * apart by comparing the position with the item count. The purchased ids sit in a static list, so
 * updatePurchased through any screen changes the lock shown by every adapter on its next bind.
 * Neither the static methods nor the setters notify the adapter, so callers must refresh the list
 * afterwards.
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
 * The article list of one knowledge tab: a row per article and, while more pages follow, a loading
 * footer. A paid article (coin > 0) shows its coin price until its id is among the purchased ids,
 * which all tabs share.
 */
public class KnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface Listener {
        void onKnowledgeClick(KnowledgeItem knowledge);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Holds boxed Long ids; isPurchased autoboxes its argument so contains() compares by value,
     * and each check is a linear scan.
     */
    private static final ArrayList<Long> purchasedIds = new ArrayList<>();

    private final Context context;
    private final Listener listener;
    private ArrayList<KnowledgeItem> items = new ArrayList<>();
    private boolean hasMore = false;

    public KnowledgeAdapter(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void clearCache() {
        purchasedIds.clear();
    }

    public static void updatePurchased(ArrayList<Long> ids) {
        // Cleared first so the list mirrors only the last call; null leaves nothing purchased.
        purchasedIds.clear();
        if (ids != null) {
            purchasedIds.addAll(ids);
        }
    }

    public static boolean isPurchased(long id) {
        return purchasedIds.contains(id);
    }

    public void setItems(ArrayList<KnowledgeItem> items) {
        // Null becomes an empty list so the count and view-type methods never see null.
        this.items = items == null ? new ArrayList<KnowledgeItem>() : items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public int getItemCount() {
        // 10 items with hasMore give 11 positions, position 10 being the footer.
        return items.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer is an anonymous holder with no bound data; onBindViewHolder skips it.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_load_footer, parent, false)) {
            };
        }
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_knowledge, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemHolder)) {
            return;
        }
        final KnowledgeItem item = items.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.titleText.setText(item.title);
        // Articles with coin 0 or less never lock; coin 5 with an id not yet purchased shows the
        // price layout.
        boolean locked = item.coin > 0 && !isPurchased(item.id);
        itemHolder.coinLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
        itemHolder.coinText.setText(context.getString(StringResourceIds.knowledge_buy_hint, item.coin));
        // A new listener on each bind captures this row's item, so a recycled view reports the
        // article it now shows.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked articles reach the listener too; what a tap on one does is left to the
                // listener.
                listener.onKnowledgeClick(item);
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final View coinLayout;
        final TextView coinText;

        ItemHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.knowledge_title);
            coinLayout = itemView.findViewById(ViewIds.knowledge_coin_layout);
            coinText = itemView.findViewById(ViewIds.knowledge_coin);
        }
    }
}
