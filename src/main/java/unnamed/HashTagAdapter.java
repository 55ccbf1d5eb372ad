/*
 * Shows each tag in the list as "#" plus its text in an item_hash_tag row. Each view holder
 * registers itself as the click listener on the row's inner layout and reports its current adapter
 * position to the ItemClickListener given at construction, leaving it to that listener to look up
 * the tag. The raw-typed list is replaced by reference in notifyItemsChanged.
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
 * Hash tags found by a search, one row each; a tap reports the row's position.
 */
public class HashTagAdapter extends RecyclerView.Adapter<HashTagAdapter.TagViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public Context context;
    public ItemClickListener listener;
    public ArrayList tags = new ArrayList();

    public HashTagAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Only swaps the list, since it is called off the main thread; the caller notifies later. */
    public void notifyItemsChanged(ArrayList tags) {
        this.tags = tags;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hash_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // The element is rendered by string concatenation, so any object type works and a null
        // element shows as "#null".
        holder.name.setText("#" + tags.get(position));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        public TagViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(ViewIds.tag_name);
            // The click target is the inner hash_tag_layout view, not itemView itself.
            itemView.findViewById(ViewIds.hash_tag_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be RecyclerView.NO_POSITION (-1) while the row is detached or a
            // data change is pending layout; the listener receives that value as is.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
