/*
 * Feeds a RecyclerView with user rows built from items, plus an optional trailing footer row.
 * getItemCount and getItemViewType agree that the footer, when shown, sits at position
 * items.size(), and onCreateViewHolder uses the view type to choose the row layout or the footer
 * layout. Tapping a user row opens UserDetailActivity with that user's id. Each bind starts an
 * avatar load with this adapter as the listener, and onImageRefreshed redraws the whole list when
 * an image arrives. setItems and setFooterShown only store values, so the caller must trigger a
 * refresh afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.ui.UserDetailActivity;

public class UserListAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener {
    public Context context;
    /**
     * A raw list whose elements are cast to LevelIconUtil when rows are bound or clicked.
     */
    public ArrayList items;
    public boolean showFooter = false;

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View spaceView;

        public FooterViewHolder(View view) {
            super(view);
            this.spaceView = view.findViewById(ViewIds.space);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView photo;
        public TextView nameText;
        public ImageView roleIcon;

        public UserViewHolder(View view) {
            super(view);
            RelativeLayout profileLayout = (RelativeLayout) view.findViewById(ViewIds.profile_layout);
            this.photo = (ImageView) view.findViewById(ViewIds.user_profile);
            this.roleIcon = (ImageView) view.findViewById(ViewIds.user_role);
            this.nameText = (TextView) view.findViewById(ViewIds.user_name);
            profileLayout.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            if (view.getId() == ViewIds.profile_layout) {
                int itemPosition = getAdapterPosition();
                // getAdapterPosition returns a negative value when the holder no longer maps to a
                // position, for example while it is being removed, so such clicks are ignored.
                if (itemPosition >= 0) {
                    Intent intent = new Intent(UserListAdapter.this.context, UserDetailActivity.class);
                    intent.putExtra("str_id", ((LevelIconUtil) UserListAdapter.this.items.get(itemPosition)).userId);
                    UserListAdapter.this.context.startActivity(intent);
                }
            }
        }
    }

    public UserListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
    }

    @Override // ImageManager.RefreshListener
    public void onImageRefreshed(String url) {
        // Any finished image load rebinds every visible row rather than only the row that
        // requested it.
        notifyDataSetChanged();
    }

    public boolean isFooterShown() {
        return this.showFooter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.showFooter) {
            // Example: with 3 items and the footer on, the count is 4 and position 3 is the
            // footer.
            return this.items.size() + 1;
        }
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Every position gets type 0 (a user row) unless the footer is shown and the position
        // equals items.size(), which is the only case that gets type 1.
        if (!this.showFooter || position != this.items.size()) {
            return 0;
        }
        return 1;
    }

    public void setItems(ArrayList items) {
        // The caller's list is stored by reference, and no change notification is sent.
        this.items = items;
    }

    public void setFooterShown(boolean footerShown) {
        this.showFooter = footerShown;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            LevelIconUtil profile = (LevelIconUtil) this.items.get(position);
            userViewHolder.nameText.setText(profile.nickName);
            // Only role 1 shows the role icon; any other value removes the icon from the layout.
            userViewHolder.roleIcon.setVisibility(profile.role == 1 ? View.VISIBLE : View.GONE);
            // The context must be an Activity or this cast fails. The placeholder drawable is
            // passed for rows whose avatar is not loaded yet, and passing this adapter routes
            // completion to onImageRefreshed.
            ImageManager.loadTaskWithListener((Activity) this.context, userViewHolder.photo, new DownloadItem(profile.avatar, false), DrawableRes.mypage_profile_nophoto, 18, this);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.spaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 0 inflates a user row; any other type falls through to the footer layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(this.context).inflate(LayoutRes.item_complete, parent, false);
            return new UserViewHolder(view);
        }
        View view2 = LayoutInflater.from(this.context).inflate(LayoutRes.item_complete_footer, parent, false);
        return new FooterViewHolder(view2);
    }
}
