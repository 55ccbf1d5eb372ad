/*
 * Shows a RecyclerView list of users with a follow button per row and an optional trailing footer
 * row. Callers supply the user list and followed IDs through setters, and the adapter reads both
 * when binding rows and handling clicks, comparing against the current user's ID from the
 * application's userProfile. A follow tap opens the premium screen, opens the entry screen when no
 * user is logged in, or reports to the OnFollowClickListener; tapping the user area opens a detail
 * screen. The setters do not refresh the list; image refresh callbacks do.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.UserDetailActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;

public class UserListAdapter2 extends RecyclerView.Adapter implements ImageManager.RefreshListener {
    public interface OnFollowClickListener {
        /**
         * Receives followStatus 2 when the user is already followed and 1 otherwise, along with
         * that user's ID.
         */
        public void onFollowClick(int followStatus, long id);
    }

    private Context context;
    private ArrayList<LevelIconUtil> users;
    private ArrayList<Long> followedIds;
    private OnFollowClickListener listener;
    private BaseApplication application;
    /**
     * When true, one extra row of view type 1 is appended after the last user.
     */
    private boolean showFooter = false;

    public UserListAdapter2(Context context) {
        this.context = context;
        application = (BaseApplication) context.getApplicationContext();
        users = new ArrayList<LevelIconUtil>();
        followedIds = new ArrayList<Long>();
    }

    @Override
    public void onImageRefreshed(String cachePath) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 10 users with the footer shown gives 11 items, positions 0 to 9 for users and
        // 10 for the footer.
        return showFooter ? (users.size() + 1) : users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last user is the footer (type 1); every other position
        // is a user row (type 0).
        return (showFooter && (position == users.size())) ? 1 : 0;
    }

    /**
     * Hides the button on the current user's own row; otherwise styles it as following or follow
     * depending on whether followedIds contains the user ID.
     */
    public final void bindFollowButton(TextView followButton, long userId) {
        long prevUserId = application.userProfile.userId;
        if (userId == prevUserId) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            if (followedIds.contains(Long.valueOf(userId))) {
                followButton.setText(StringResourceIds.moment_following);
                followButton.setTextColor(context.getResources().getColor(ColorRes.colorPrimary));
                followButton.setBackground(context.getResources().getDrawable(
                        DrawableIds.reminder_plan_selector));
            } else {
                followButton.setText(StringResourceIds.moment_follow);
                followButton.setTextColor(context.getResources().getColor(ColorRes.white));
                followButton.setBackgroundColor(context.getResources().getColor(ColorRes.colorPrimary));
            }
        }
    }

    public boolean isShowFooter() {
        return showFooter;
    }

    public void setUsers(ArrayList<LevelIconUtil> users) {
        // Replaces the list without notifying the adapter, so the caller must trigger a refresh;
        // the list must not be null because getItemCount reads its size.
        this.users = users;
    }

    public void setFollowedIds(ArrayList<Long> followedIds) {
        // Also does not notify; bound buttons keep their old state until they are rebound.
        this.followedIds = followedIds;
    }

    public void setListener(OnFollowClickListener listener) {
        this.listener = listener;
    }

    public void setShowFooter(boolean showFooter) {
        // Changing this alters getItemCount, so the caller must notify the adapter afterwards.
        this.showFooter = showFooter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            UserViewHolder viewHolder = (UserViewHolder) holder;
            LevelIconUtil info = users.get(position);
            // Falls back to a name built by UserProfile.defaultName from the user ID when the
            // nickname is null or empty.
            viewHolder.nameText.setText(TextUtils.isEmpty(info.nickName) ? UserProfile.defaultName(info.userId) : info.nickName);
            bindFollowButton(viewHolder.followButton, info.userId);
            // The role icon appears only for role 1.
            viewHolder.roleIcon.setVisibility(info.role == 1 ? View.VISIBLE : View.GONE);
            // The second argument is true only when this row shows the current user.
            DownloadItem downloadItem = new DownloadItem(info.avatar, info.userId == application
                    .userProfile.userId);
            // Casts context to Activity, so the adapter must be built with an Activity context;
            // passes this adapter as the listener so ImageManager can call onImageRefreshed.
            ImageManager
                    .loadTaskWithListener((Activity) context, viewHolder.avatar, downloadItem,
                            DrawableRes.mypage_profile_nophoto, 18, this);
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.spaceView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a user row; any other type inflates the footer.
        return (viewType == 0) ? new UserViewHolder(LayoutInflater.from(context).inflate(
                LayoutRes.item_user_info, parent, false)) :
                new FooterViewHolder(LayoutInflater.from(context).inflate(
                        LayoutRes.item_load_footer, parent, false));
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View spaceView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(ViewIds.space);
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatar;
        public ImageView roleIcon;
        public TextView nameText;
        public TextView followButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(ViewIds.user_profile);
            roleIcon = (ImageView) itemView.findViewById(ViewIds.user_role);
            nameText = (TextView) itemView.findViewById(ViewIds.user_name);
            followButton = (TextView) itemView.findViewById(ViewIds.follow_status);
            // The follow button and the user info area share one onClick handler, which dispatches
            // on the clicked view's ID.
            followButton.setOnClickListener(this);
            itemView.findViewById(ViewIds.user_info_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == ViewIds.follow_status) {
                    // The premium check runs first, so when premium is required a non-premium user
                    // never reaches the login check or the listener.
                    if (UserProfile.isPremiumRequired(context) && !application
                            .hasPremium()) {
                        context.startActivity(new Intent(context, PremiumActivity.class));
                        return;
                    }

                    long userId = application.userProfile.userId;
                    if (userId == -1) {
                        // Not logged in: open the entry screen
                        Intent intent = new Intent(context, UserEntryActivity.class);
                        intent.putExtra("str_type", 1);
                        context.startActivity(intent);
                    } else {
                        // A negative position means the row is no longer bound to data; such
                        // clicks are ignored, as are clicks when no listener is set.
                        int position = getAdapterPosition();
                        if (position >= 0 && listener != null) {
                            LevelIconUtil info = users.get(position);
                            // Example: if followedIds holds 42 and user 42 is tapped, the listener
                            // receives 2 to unfollow-side status; otherwise 1.
                            int followStatus = followedIds.contains(Long.valueOf(info.userId)) ? 2 : 1;
                            listener.onFollowClick(followStatus, info.userId);
                        }
                    }
            } else if (viewId == ViewIds.user_info_layout) {
                    int position = getAdapterPosition();
                    // Rows whose user ID is 0 do not open the detail screen.
                    if (position >= 0 && users.get(position).userId != 0) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        // Stored as a long extra under str_id, so the receiving screen must read
                        // it as a long.
                        intent.putExtra("str_id", (long) users.get(position).userId);
                        context.startActivity(intent);
                    }
            }
        }
    }
}
