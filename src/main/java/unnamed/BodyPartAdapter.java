/*
 * Shows a RecyclerView list of cards in one of two modes fixed at construction: mode 0 lists body
 * parts from partItems, and mode 1 lists exercise actions from actionItems. Binding sets each
 * card's name and adjusts its top margin. It then asks ImageManager to load the image into a path
 * under the image directory, passing this adapter as listener so that every row is redrawn when an
 * image refreshes. Tapping a card opens the part's action screen, or for actions either the
 * premium screen or the slow-motion player. The context must be an Activity, because binding casts
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.R;
import jp.velberia.fitness.fitness.lib.fview.FCardView;
import jp.velberia.fitness.fitness.ui.BodyPartActionActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.SlowMotionActivity;

public class BodyPartAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {

    public Context context;
    /**
     * 0 shows body parts and 1 shows actions. Any other value binds no content, and getItemCount
     * then falls back to partItems.
     */
    public int mode;
    public ArrayList<ActionItem> actionItems = new ArrayList<>();
    public ArrayList<BodyPartItem> partItems = new ArrayList<>();

    public class PartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public FCardView card;
        public ImageView image;
        public TextView nameText;
        /**
         * This is the top margin from the inflated layout, kept so that a recycled holder that
         * once showed position 0 can be restored.
         */
        private int defaultTopMargin;

        public PartViewHolder(View view) {
            super(view);

            card = view.findViewById(R.id.cv_body_part_action);
            image = view.findViewById(R.id.iv_part_image);
            nameText = view.findViewById(R.id.tv_part_name);
            defaultTopMargin = ((ViewGroup.MarginLayoutParams)card.getLayoutParams()).topMargin;
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.cv_body_part_action) {
                final int position = getAdapterPosition();
                // getAdapterPosition is negative while the item is being removed or the data is
                // changing, so such a click is ignored.
                if (position < 0) return;
                if (mode == 1) {//exercise
                    // Premium is checked only when the profile says it is required; otherwise
                    // every user goes straight to the player.
                    if (UserProfile.isPremiumRequired(context) && !((BaseApplication)context.getApplicationContext()).hasPremium()) {
                        context.startActivity(new Intent(context, PremiumActivity.class));
                    } else {

                        Intent intent = new Intent(context, SlowMotionActivity.class);
                        // The whole list and the clicked index are passed so the player can move
                        // between actions.
                        intent.putParcelableArrayListExtra("str_actions", actionItems);
                        intent.putExtra("str_action_index", position);
                        context.startActivity(intent);
                    }
                } else if (mode == 0) {//bodyParts
                    BodyPartItem item = partItems.get(position);

                    Intent intent = new Intent(context, BodyPartActionActivity.class);
                    intent.putExtra("part_id", item.partId);
                    intent.putExtra("toolbar_title", item.partName);
                    context.startActivity(intent);
                }
            }
        }
    }

    public BodyPartAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_body_part, parent, false);
        return new PartViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PartViewHolder partHolder = (PartViewHolder)holder;

        //設定外距
        if (position == 0) {
            // Holders are recycled, so both branches must set the top margin. Position 0 gets
            // card_view_margin and the others get their stored default; otherwise a reused
            // first-row holder would keep the first-row margin.
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams)partHolder.card.getLayoutParams();
            int margin = (int)context.getResources().getDimension(R.dimen.card_view_margin);
            lp.setMargins(lp.leftMargin, margin, lp.rightMargin, lp.bottomMargin);
            partHolder.card.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)partHolder.card.getLayoutParams();
            lp.setMargins(lp.leftMargin, partHolder.defaultTopMargin, lp.rightMargin, lp.bottomMargin);
            partHolder.card.setLayoutParams(lp);
        }

        if (mode == 1) {//exercise
            ActionItem item = actionItems.get(position);

            partHolder.nameText.setText(item.name);

            DownloadItem downloadItem = new DownloadItem();
            downloadItem.url = item.smallImage;
            // The file name is derived from the image URL and appended to the image directory, so
            // rows with the same URL share one local file.
            downloadItem.parseNameFromUrl();
            downloadItem.type = 3;
            downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
            // Action rows call loadTaskWithListener with an extra argument of 1, while body-part
            // rows call loadTaskWithRefreshListener. Both pass this adapter as listener.
            ImageManager.loadTaskWithListener((Activity)context, partHolder.image, downloadItem, R.drawable.default_image, 1, this);
        } else if (mode == 0) {//bodyPart
            BodyPartItem item = partItems.get(position);

            partHolder.nameText.setText(item.partName);

            DownloadItem downloadItem = new DownloadItem();
            downloadItem.url = item.partImage;
            downloadItem.parseNameFromUrl();
            downloadItem.type = 3;
            downloadItem.localPath = FileUtils.getImageDir() + downloadItem.getFullName();
            ImageManager.loadTaskWithRefreshListener((Activity)context, partHolder.image, downloadItem, R.drawable.default_image, this);
        }
    }

    @Override
    public int getItemCount() {
        if (mode == 1) {//exercise
            return actionItems.size();
        }
        return partItems.size();
    }

    @Override
    public void onImageRefreshed(String path) {
        // Every row is rebound, not just the one whose image changed, because the path is never
        // mapped back to a position.
        notifyDataSetChanged();
    }

    public void setActionItems(ArrayList<ActionItem> items) {
        // The list reference is stored as is, with no copy and no notification, so call
        // notifyDataSetChanged afterwards. In mode 1, this same list is sent to the player on
        // click.
        this.actionItems = items;
    }

    public void setPartItems(ArrayList<BodyPartItem> items) {
        // The list reference is stored as is, with no copy and no notification.
        this.partItems = items;
    }
}
