/*
 * Shows PopupItem rows in a RecyclerView, each with an image and a title. A tap lets the item fill
 * an empty Intent and starts it only when a target was set. The adapter keeps the list given to
 * setItems, and the view holder looks the item up by adapter position at tap time.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.R;

/**
 * Lists the notices (popups) with their image and title. A tap opens the notice's target, the
 * screen or page its type names.
 */
public class PopupAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<PopupItem> items = new ArrayList<>();

    public PopupAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only swaps the list reference; no notify call is made here, so rows already on screen do not
     * refresh from this call alone.
     */
    public void setItems(ArrayList<PopupItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_popup_list, parent, false);
        return new PopupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PopupViewHolder popupHolder = (PopupViewHolder) holder;
        PopupItem item = items.get(position);
        popupHolder.title.setText(item.title);
        ImageManager.loadPathInto(activity, item.image, DrawableRes.default_image, popupHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class PopupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView title;

        public PopupViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(ViewIds.popup_image);
            title = (TextView) itemView.findViewById(ViewIds.item_popup_title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A negative position (-1, no position) means the row is no longer bound to an item,
            // as during a removal, so the tap is dropped.
            if (position < 0) {
                return;
            }
            Intent intent = new Intent();
            // No extras and no new-task flag are passed, because the intent is started from this
            // Activity.
            items.get(position).apply(activity, intent, null, false);
            // A type that names no screen or page leaves the intent empty; nothing is opened.
            if (intent.getComponent() != null || intent.getData() != null) {
                activity.startActivity(intent);
            }
        }
    }
}
