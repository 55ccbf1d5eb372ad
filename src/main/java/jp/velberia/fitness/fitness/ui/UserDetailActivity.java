/*
 * Shows one user's profile page: a header with images, name, introduction and counters, a follow
 * or edit button, and a paged, pull-to-refresh list of that user's moments with like, follow and
 * delete actions. UI callbacks and observers start work on BaseApplication.executor. That work
 * calls the server API or the local data store, stores results in the activity's shared fields,
 * then posts a code to UiHandler, which alone touches views and the adapter. Paging state (offset,
 * lastPosition) and the busy flags (profileLoading, momentsLoading, likeInProgress) are set on the
 * UI thread and cleared at the end of the background task. Observers registered in onCreate and
 * removed in onDestroy reload lists when other code saves likes, follows, moments or user data.
 */
package jp.velberia.fitness.fitness.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.velberia.fitness.fitness.BaseApplication;

import unnamed.NetworkUtils;
import unnamed.ApiResult;
import unnamed.ColorRes;
import unnamed.DatabaseManager;
import unnamed.AccountHelper;
import unnamed.DimensionIds;
import unnamed.DownloadItem;
import unnamed.DrawableIds;
import unnamed.DrawableRes;
import unnamed.FileUtils;
import unnamed.ImageManager;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MenuRes;
import unnamed.Moment;
import unnamed.MomentAdapter;
import unnamed.MomentPageState;
import unnamed.StringResourceIds;
import unnamed.UserProfile;
import unnamed.ViewIds;

/**
 * Profile screen for one user: header, counters, follow button and that user's moments. Work runs
 * on BaseApplication.executor and results come back as UiHandler codes: 0 profile, 1 moment list,
 * 2 liked ids, 3 thumbnails, 4 error text, 5 finish, 6 follow state, 7 moment-gone notice.
 */
public class UserDetailActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MomentAdapter.OnMomentActionListener{

    /**
     * Server ids of liked moments, parsed from the "liked_moments" hash. It stays null until
     * loadLikedMoments finishes, and onLikeToggled ignores taps until then. A successful like
     * swaps in a new list instead of editing this one.
     */
    public ArrayList likedIds;
    /**
     * The profile on screen. onCreate sets only userId, from the "str_id" extra with -1 as
     * default. loadProfile replaces the whole object from a background thread, and a restore takes
     * it from the saved bundle.
     */
    public UserProfile user;
    /**
     * The list UiHandler code 1 hands to the adapter. loadProfile, loadMomentsFirstPage and
     * loadMoreMoments each assign a new list here.
     */
    public ArrayList moments;
    public AccountHelper uiHelper;
    /**
     * Ids of users the signed-in user follows, held as Long objects and read from the "follow_ids"
     * hash. followUser edits this list in place and then writes it back to the hash.
     */
    public ArrayList followIds;
    /**
     * Result of getVideoThumbnails, passed to the adapter by code 3.
     */
    public HashMap userMap;
    public UiHandler handler;
    public MomentAdapter momentAdapter;
    public RelativeLayout userLayout;
    public ImageView backImage;
    public ImageView userProfileImage;
    public TextView nameText;
    public TextView introductionText;
    public TextView titleText;
    public ImageView userTitleImage;
    public ImageView userTitleRoleImage;
    public ImageView userRoleImage;
    public TextView momentCountText;
    public TextView followerCountText;
    public TextView followCountText;
    public SwipeRefreshLayout refreshLayout;
    public StyleSpan boldSpan;
    public CoordinatorLayout rootLayout;
    public TextView followStatus;
    /**
     * Paging position for getTimeline: the number of moments fetched since the last profile load.
     * loadProfile resets it to 0, each page adds its size, and it is kept across a restore.
     */
    public int offset = 0;
    /**
     * Highest last-visible position at which scroll paging last fired. The scroll listener pages
     * only at or past it, and a successful pull-to-refresh resets it to 0.
     */
    public int lastPosition = 0;
    /**
     * Set by every scroll event: true only when that scroll reached the end of a list that has
     * more to load. The connectivity receiver reads it to decide whether to retry paging.
     */
    public boolean canLoadMore = false;
    /**
     * Set on the UI thread before the like request and cleared when the request ends, so a second
     * tap during a request is dropped.
     */
    public boolean likeInProgress = false;
    /**
     * Same guard for loadMoreMoments. A page requested while one is in flight is dropped, not
     * queued.
     */
    public boolean momentsLoading = false;
    /**
     * Same guard for loadProfile. A refresh during a load only stops the spinner.
     */
    public boolean profileLoading = false;
    /**
     * Registered, for the own profile only, on "dummy_sns_create_moment". It reloads the first
     * page from the local store. None of these observers gets a Handler and none touches views;
     * each starts an executor task or posts a UiHandler code.
     */
    public ContentObserver createMomentObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            UserDetailActivity.this.loadMomentsFirstPage();
        }
    };
    /**
     * Fires on "moment" notifications. deleteMoment, a successful like and the code 7 dialog raise
     * them. It rebuilds the list from the local store, not the server.
     */
    public ContentObserver momentObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            UserDetailActivity.this.loadMomentsFirstPage();
        }
    };
    /**
     * Fires on "dummy_like_ids", which this screen raises after saving likes, and re-reads the
     * liked ids.
     */
    public ContentObserver likedObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            UserDetailActivity.this.loadLikedMoments();
        }
    };
    /**
     * Fires on "dummy_follow_ids". followUser raises it after saving, so a follow re-reads the ids
     * from the store and code 6 is handled a second time.
     */
    public ContentObserver followObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            UserDetailActivity.this.loadFollowIds();
        }
    };
    /**
     * Fires on "dummy_delete_user_data" and closes the screen through code 5.
     */
    public ContentObserver deleteUserDataObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            UserDetailActivity.this.handler.sendEmptyMessage(5);
        }
    };
    /**
     * Registered only for the own profile. The displayed profile is kept in step with the
     * shared app one before the header is redrawn.
     */
    public ContentObserver userDataObserver = new ContentObserver((Handler)null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if(UserDetailActivity.this.user.userId == UserDetailActivity.this.app.userProfile.userId) {
                UserDetailActivity.this.user.copyFrom(UserDetailActivity.this.app.userProfile);
            }

            UserDetailActivity.this.handler.sendEmptyMessage(0);
        }
    };
    /**
     * On a connectivity broadcast, retries the next page only if the last scroll ended at the
     * bottom with more to load.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(UserDetailActivity.this.momentAdapter != null && UserDetailActivity.this.canLoadMore) {
                UserDetailActivity.this.loadMoreMoments();
            }

        }
    };

    /**
     * Touches views, so it runs on the UI thread: from setupViews and from code 6. followIds holds
     * Long values, so userId is boxed before the lookup. Followed shows the outlined style; not
     * followed shows white text on the primary color.
     */
    public final void updateFollowStatus() {
        if(this.followIds.contains(Long.valueOf(this.user.userId))) {
            this.followStatus.setText(StringResourceIds.moment_following);
            this.followStatus.setTextColor(this.getResources().getColor(ColorRes.colorPrimary));
            this.followStatus.setBackground(this.getResources().getDrawable(DrawableIds.reminder_plan_selector));
        } else {
            this.followStatus.setText(StringResourceIds.moment_follow);
            this.followStatus.setTextColor(this.getResources().getColor(ColorRes.white));
            this.followStatus.setBackgroundColor(this.getResources().getColor(ColorRes.colorPrimary));
        }

    }

    /**
     * Needs a network connection. The progress shown here has no dismiss on success in this
     * method: the "moment" notification makes momentObserver reload, and code 1 then dismisses it.
     * A failure posts code 4, which dismisses the progress and shows the server message.
     */
    public final void deleteMoment(final Moment moment) {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            this.uiHelper.showToastResource(StringResourceIds.network_error);
        } else {
            this.uiHelper.showProgress();
            BaseApplication.executor.execute(new Runnable() {
                public void run() {
                    ApiResult result = UserDetailActivity.this.app.serverApi.deleteMoment(moment.serverId, UserDetailActivity.this.app.userProfile);
                    if(result.code == 1) {
                        DatabaseManager.notifyChange2("moment");
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = result.message;
                        UserDetailActivity.this.handler.sendMessage(msg);
                    }

                }
            });
        }
    }

    /**
     * action 1 follows and any other value unfollows; onClick passes 2 for unfollow. Only on
     * server success are the displayed follower count and followIds changed by one. For example,
     * following with count 10 gives 11 and adds the id. The ids are then saved as a string and
     * announced before code 6 redraws the button.
     */
    public final void followUser(final long userId, final int action) {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            this.uiHelper.showToastResource(StringResourceIds.network_error);
        } else {
            BaseApplication.executor.execute(new Runnable() {
                public void run() {
                    ApiResult result = UserDetailActivity.this.app.serverApi.followUser(userId, action, UserDetailActivity.this.app.userProfile);
                    if(result.code == 1) {
                        if(action == 1) {
                            UserDetailActivity.this.user.followerCount++;
                            UserDetailActivity.this.followIds.add(Long.valueOf(userId));
                        } else {
                            UserDetailActivity.this.user.followerCount--;
                            UserDetailActivity.this.followIds.remove(Long.valueOf(userId));
                        }

                        UserDetailActivity.this.app.dataStore.saveHash("follow_ids", Moment.idsToString(UserDetailActivity.this.followIds));
                        DatabaseManager.notifyChange2("dummy_follow_ids");
                        UserDetailActivity.this.handler.sendEmptyMessage(6);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = result.message;
                        UserDetailActivity.this.handler.sendMessage(msg);
                    }

                }
            });
        }
    }

    /**
     * fromRefresh is true for pull-to-refresh, which shows its own spinner. A first load instead
     * covers userLayout with an overlay. With no network, both the overlay and the spinner are
     * cleared at once.
     */
    public final void loadProfile(final boolean fromRefresh) {
        if(this.profileLoading) {
            if(fromRefresh) {
                this.refreshLayout.setRefreshing(false);
            }

        } else {
            if(!fromRefresh) {
                this.uiHelper.addOverlayViewWithPadding(this.userLayout, true);
            }

            if(!NetworkUtils.isNetworkAvailable(this)) {
                this.uiHelper.showToastResource(StringResourceIds.network_error);
                this.uiHelper.dismissAll();
                this.refreshLayout.setRefreshing(false);
            } else {
                // Set before the task is queued, so a second call arriving before the task starts
                // is already rejected.
                this.profileLoading = true;
                BaseApplication.executor.execute(new Runnable() {
                    public void run() {
                        ApiResult result = UserDetailActivity.this.app.serverApi.getUserInfo(UserDetailActivity.this.user.userId);
                        Message msg;
                        if(result.code == 1) {
                            UserDetailActivity.this.user = (UserProfile)result.data;
                            UserDetailActivity.this.handler.sendEmptyMessage(0);
                        } else {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = result.message;
                            UserDetailActivity.this.handler.sendMessage(msg);
                        }

                        // The timeline is fetched even if the profile request failed. It then uses
                        // the userId of the user object as it was before.
                        UserDetailActivity.this.offset = 0;
                        // This call, loadMoreMoments and the local getMoments query all pass the
                        // same second argument, 2.
                        result = UserDetailActivity.this.app.serverApi.getTimeline(UserDetailActivity.this.offset, 2, UserDetailActivity.this.user.userId);
                        if(result.code == 1) {
                            if(fromRefresh) {
                                // Only a refresh resets lastPosition. This lets scroll paging fire
                                // again from the top of the new list.
                                UserDetailActivity.this.lastPosition = 0;
                            }

                            // first is this page's moments; second says whether the server has
                            // more.
                            Pair pair = (Pair)result.data;
                            UserDetailActivity.this.moments = (ArrayList)pair.first;
                            // offset was just set to 0, so it becomes the page size. A page of 20
                            // gives offset 20, and the next loadMoreMoments asks from 20.
                            UserDetailActivity.this.offset = UserDetailActivity.this.offset + UserDetailActivity.this.moments.size();
                            // The scroll listener checks this flag before it pages.
                            UserDetailActivity.this.momentAdapter.setHasMore((Boolean)pair.second);
                            UserDetailActivity.this.handler.sendEmptyMessage(1);
                        } else {
                            msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = result.message;
                            UserDetailActivity.this.handler.sendMessage(msg);
                        }

                        // Cleared after both requests, whether they succeeded or not.
                        UserDetailActivity.this.profileLoading = false;
                    }
                });
            }
        }
    }

    /**
     * Re-reads follow ids from the store, shares them with the adapter, then posts code 6 to
     * redraw the button and rows.
     */
    public final void loadFollowIds() {
        BaseApplication.executor.execute(new Runnable() {
            public void run() {
                UserDetailActivity.this.followIds = Moment.parseIds(UserDetailActivity.this.app.dataStore.getHash("follow_ids"));
                UserDetailActivity.this.momentAdapter.setFollowedIds(UserDetailActivity.this.followIds);
                UserDetailActivity.this.handler.sendEmptyMessage(6);
            }
        });
    }

    /**
     * Re-reads liked ids from the store. Code 2 hands them to the adapter.
     */
    public final void loadLikedMoments() {
        BaseApplication.executor.execute(new Runnable() {
            public void run() {
                UserDetailActivity.this.likedIds = Moment.parseIds(UserDetailActivity.this.app.dataStore.getHash("liked_moments"));
                UserDetailActivity.this.handler.sendEmptyMessage(2);
            }
        });
    }

    @Override
    public void onRefresh() {
        // true skips the overlay, because the swipe spinner already shows progress.
        this.loadProfile(true);
        this.app.sessionTracker.trackEvent("sns", "sns postloadmore");
    }

    /**
     * Reads the first page from the local store and leaves offset unchanged. Observers and the
     * restore path use it, so after a restore the saved offset still points past the server pages
     * already fetched.
     */
    public final void loadMomentsFirstPage() {
        BaseApplication.executor.execute(new Runnable() {
            public void run() {
                UserDetailActivity.this.moments = UserDetailActivity.this.app.dataStore.getMoments(2, 0, UserDetailActivity.this.user.userId);
                UserDetailActivity.this.handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Loads the thumbnail map once in onCreate. Code 3 hands it to the adapter.
     */
    public final void loadUserMap() {
        BaseApplication.executor.execute(new Runnable() {
            public void run() {
                // Thumbnails are read under MomentPageState.lock, which is released before the UI is
                // notified.
                MomentPageState.lock.lock();
                UserDetailActivity.this.userMap = UserDetailActivity.this.app.dataStore.getVideoThumbnails();
                MomentPageState.lock.unlock();
                UserDetailActivity.this.handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Called from the scroll listener and the connectivity receiver. It asks the server for the
     * page at offset and merges it into moments. A call while a page is loading, or with no
     * network, fetches nothing.
     */
    public final void loadMoreMoments() {
        if(!this.momentsLoading) {
            if(!NetworkUtils.isNetworkAvailable(this)) {
                this.uiHelper.showToastResource(StringResourceIds.network_error);
            } else {
                this.momentsLoading = true;
                BaseApplication.executor.execute(new Runnable() {
                    public void run() {
                        ApiResult result = UserDetailActivity.this.app.serverApi.getTimeline(UserDetailActivity.this.offset, 2, UserDetailActivity.this.user.userId);
                        if(result.code == 1) {
                            Pair pair = (Pair)result.data;
                            UserDetailActivity.this.momentAdapter.setHasMore((Boolean)pair.second);
                            UserDetailActivity.this.offset = UserDetailActivity.this.offset + ((ArrayList)pair.first).size();
                            // Only moments not already in the list, by Moment equality, are
                            // appended, so overlapping pages don't duplicate rows. offset still
                            // advances by the full page size. For example, offset 10 and 5
                            // returned with 1 already present give offset 15 and 4 new rows. A
                            // new list is built, so the one the adapter holds is not changed here.
                            UserDetailActivity.this.moments = new ArrayList(UserDetailActivity.this.moments);
                            Iterator moment = ((ArrayList)pair.first).iterator();
                            while (moment.hasNext()) {
                                Moment moment1 = (Moment)moment.next();
                                if(!UserDetailActivity.this.moments.contains(moment1)) {
                                    UserDetailActivity.this.moments.add(moment1);
                                }
                            }

                            UserDetailActivity.this.handler.sendEmptyMessage(1);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = result.message;
                            UserDetailActivity.this.handler.sendMessage(msg);
                        }

                        UserDetailActivity.this.momentsLoading = false;
                    }
                });

                // offset is read just after the task is queued, not after the new page arrives. So
                // the event fires only when an earlier page or profile load has already moved
                // offset off 0.
                if (this.offset != 0) {
                    this.app.sessionTracker.trackEvent("sns", "sns pullrefresh");
                }
            }

        }
    }

    /**
     * Called from onCreate after handler and user.userId are set. The restore branch posts code 0,
     * and the own-profile checks compare user.userId. Header sizes scale with screen width.
     */
    public final void setupViews(Bundle savedInstanceState) {
        this.getWindow().setStatusBarColor(this.getResources().getColor(ColorRes.transparent));
        Toolbar toolbar = (Toolbar)this.findViewById(ViewIds.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UserDetailActivity.this.finish();
            }
        });
        this.userLayout = (RelativeLayout)this.findViewById(ViewIds.user_layout);
        final AppBarLayout appBarLayout = (AppBarLayout)this.findViewById(ViewIds.app_bar_layout);
        final LinearLayout headLayout = (LinearLayout)this.findViewById(ViewIds.head_layout);
        // The collapsed title, avatar and badge appear once the bar has scrolled up by half the
        // head height. For example, head 400px gives threshold -200, so offset -250 shows them and
        // -100 hides them. Pull-to-refresh is enabled only when the bar is fully expanded (offset
        // 0).
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int currentOffset = -headLayout.getHeight() / 2;
                if(verticalOffset <= currentOffset) {
                    UserDetailActivity.this.titleText.setVisibility(View.VISIBLE);
                    UserDetailActivity.this.userTitleImage.setVisibility(View.VISIBLE);
                    UserDetailActivity.this.userTitleRoleImage.setVisibility(UserDetailActivity.this.user.userType == 1?View.VISIBLE:View.GONE);
                } else {
                    UserDetailActivity.this.titleText.setVisibility(View.GONE);
                    UserDetailActivity.this.userTitleImage.setVisibility(View.GONE);
                    UserDetailActivity.this.userTitleRoleImage.setVisibility(View.GONE);
                    UserDetailActivity.this.refreshLayout.setEnabled(verticalOffset == 0 && true);
                }

            }
        });
        this.backImage = (ImageView)this.findViewById(ViewIds.back_image);
        this.userProfileImage = (ImageView)this.findViewById(ViewIds.user_profile);
        RelativeLayout profileLayout = (RelativeLayout)this.findViewById(ViewIds.profile_layout);
        this.userRoleImage = (ImageView)this.findViewById(ViewIds.user_role);
        // For a 1080px-wide screen: back image height 472, profile block pulled up 108, avatar box
        // 216 square with 108 side margins, role badge 54 square.
        int screenWidth = NetworkUtils.getScreenWidth(this);
        LinearLayout.LayoutParams backParams = (LinearLayout.LayoutParams)this.backImage.getLayoutParams();
        backParams.height = screenWidth * 7 / 16;
        this.backImage.setLayoutParams(backParams);
        LinearLayout.LayoutParams profileParams = (LinearLayout.LayoutParams)profileLayout.getLayoutParams();
        profileParams.setMargins(profileParams.leftMargin, -screenWidth / 10, profileParams.rightMargin, profileParams.bottomMargin);
        profileLayout.setLayoutParams(profileParams);
        RelativeLayout profileImageLayout = (RelativeLayout)this.findViewById(ViewIds.profile_image_layout);
        profileParams = (LinearLayout.LayoutParams)profileImageLayout.getLayoutParams();
        profileParams.width = profileParams.height = screenWidth / 5;
        profileParams.setMargins(screenWidth / 10, profileParams.topMargin, screenWidth / 10, profileParams.bottomMargin);
        profileImageLayout.setLayoutParams(profileParams);
        RelativeLayout.LayoutParams roleParams = (RelativeLayout.LayoutParams)this.userRoleImage.getLayoutParams();
        roleParams.width = roleParams.height = screenWidth / 20;
        this.userRoleImage.setLayoutParams(roleParams);
        this.nameText = (TextView)this.findViewById(ViewIds.user_name);
        this.introductionText = (TextView)this.findViewById(ViewIds.user_introduction);
        this.userTitleImage = (ImageView)this.findViewById(ViewIds.user_title_profile);
        this.userTitleRoleImage = (ImageView)this.findViewById(ViewIds.user_title_role);
        this.titleText = (TextView)this.findViewById(ViewIds.title_text);
        this.momentCountText = (TextView)this.findViewById(ViewIds.moment_count);
        this.followerCountText = (TextView)this.findViewById(ViewIds.follower_count);
        this.followCountText = (TextView)this.findViewById(ViewIds.follow_count);
        RecyclerView momentList = (RecyclerView)this.findViewById(ViewIds.moment_list);
        momentList.setLayoutManager(new LinearLayoutManager(this));
        // Pages when the last visible row is the adapter's last row, the adapter has more, and the
        // position is not before lastPosition. Any other scroll clears canLoadMore.
        momentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemPosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if(UserDetailActivity.this.momentAdapter != null && UserDetailActivity.this.momentAdapter.isHasMore()
                        && lastVisibleItemPosition == UserDetailActivity.this.momentAdapter.getItemCount() - 1 && lastVisibleItemPosition >= UserDetailActivity.this.lastPosition) {
                    UserDetailActivity.this.lastPosition = lastVisibleItemPosition;
                    UserDetailActivity.this.loadMoreMoments();
                    UserDetailActivity.this.canLoadMore = true;
                } else {
                    UserDetailActivity.this.canLoadMore = false;
                }
            }
        });
        this.momentAdapter = new MomentAdapter(this, false);
        // The empty-state view is shown only on the signed-in user's own page.
        this.momentAdapter.setShowEmpty(this.app.userProfile.userId == this.user.userId);
        this.momentAdapter.setActionListener(this);
        momentList.setAdapter(this.momentAdapter);
        this.refreshLayout = (SwipeRefreshLayout)this.findViewById(ViewIds.refresh_layout);
        this.refreshLayout.setColorSchemeResources(ColorRes.colorPrimary);
        this.refreshLayout.setOnRefreshListener(this);
        this.rootLayout = (CoordinatorLayout)this.findViewById(ViewIds.user_detail_layout);
        this.followStatus = (TextView)this.findViewById(ViewIds.follow_status);
        this.followerCountText.setOnClickListener(this);
        this.followCountText.setOnClickListener(this);
        ImageView profileButton = (ImageView)this.findViewById(ViewIds.profile);
        // Own page: the edit-profile button, placed screenWidth/10 down. Another user's page: the
        // follow button, placed lower by moment_create_margin and drawn from the followIds current
        // at this point.
        if(this.app.userProfile.userId == this.user.userId) {
            profileButton.setVisibility(View.VISIBLE);
            this.followStatus.setVisibility(View.GONE);
            profileButton.setOnClickListener(this);
            RelativeLayout.LayoutParams plusParams = (RelativeLayout.LayoutParams)profileButton.getLayoutParams();
            plusParams.setMargins(plusParams.leftMargin, screenWidth / 10, plusParams.rightMargin, plusParams.bottomMargin);
            profileButton.setLayoutParams(plusParams);
        } else {
            profileButton.setVisibility(View.GONE);
            this.followStatus.setVisibility(View.VISIBLE);
            this.followStatus.setOnClickListener(this);
            this.updateFollowStatus();
            RelativeLayout.LayoutParams followStatusParams = (RelativeLayout.LayoutParams)this.followStatus.getLayoutParams();
            followStatusParams.setMargins(followStatusParams.leftMargin, screenWidth / 10 + (int)this.getResources().getDimension(DimensionIds.moment_create_margin), followStatusParams.rightMargin, followStatusParams.bottomMargin);
            this.followStatus.setLayoutParams(followStatusParams);
        }

        // A fresh start loads everything from the server. A restore takes user, offset, the more
        // flag and the swipe state from the bundle written by onSaveInstanceState, and rebuilds
        // the list from the local store.
        if(savedInstanceState == null) {
            this.loadProfile(false);
        } else {
            this.refreshLayout.setEnabled(savedInstanceState.getBoolean("swipe_enabled"));
            this.user = (UserProfile)savedInstanceState.getParcelable("user");
            // Posted, not run inline, so the header is drawn when the main loop handles code 0
            // after onCreate returns.
            this.handler.sendEmptyMessage(0);
            this.offset = savedInstanceState.getInt("offset");
            this.momentAdapter.setHasMore(savedInstanceState.getBoolean("show_footer"));
            this.loadMomentsFirstPage();
        }

    }

    /**
     * The like count is changed on the Moment before the request and sent in its new form. For
     * example, 5 liked becomes 6, and on a failure other than code 4 it returns to 5. Code 4
     * deletes the moment from the local store and shows a code 7 dialog; the count is not restored
     * there.
     */
    @Override
    public void onLikeToggled(final Moment moment, final int action) {
        if(this.likedIds != null && !this.likeInProgress) {
            if(!NetworkUtils.isNetworkAvailable(this)) {
                this.uiHelper.showToastResource(StringResourceIds.network_error);
            } else {
                this.likeInProgress = true;
                if(action == 1) {
                    moment.likeCount++;
                } else {
                    moment.likeCount--;
                }

                BaseApplication.executor.execute(new Runnable() {
                    public void run() {
                        ApiResult result = UserDetailActivity.this.app.serverApi.likeMoment(moment.serverId, moment.likeCount, action);
                        if(result.code == 1) {
                            // A new list is built so the one the adapter holds is never changed here.
                            ArrayList ids = new ArrayList(UserDetailActivity.this.likedIds);
                            if(action == 1) {
                                ids.add(Long.valueOf(moment.serverId));
                            } else {
                                ids.remove(Long.valueOf(moment.serverId));
                            }
                            UserDetailActivity.this.likedIds = ids;
                            UserDetailActivity.this.handler.sendEmptyMessage(2);
                            // Saved after the new list is published, then both the moment list and
                            // the liked-ids observers are notified.
                            UserDetailActivity.this.app.dataStore.saveHash("liked_moments", Moment.idsToString(UserDetailActivity.this.likedIds));
                            DatabaseManager.notifyChange2("moment");
                            DatabaseManager.notifyChange2("dummy_like_ids");
                        } else if(result.code == 4) {
                            UserDetailActivity.this.app.dataStore.deleteMoment(moment.serverId);
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.obj = result.message;
                            UserDetailActivity.this.handler.sendMessage(msg);
                        } else {
                            if(action == 1) {
                                moment.likeCount--;
                            } else {
                                moment.likeCount++;
                            }

                            Message msg = Message.obtain();
                            msg.what = 4;
                            msg.obj = result.message;
                            UserDetailActivity.this.handler.sendMessage(msg);
                            // Code 2 redraws the rows so the restored like count shows.
                            UserDetailActivity.this.handler.sendEmptyMessage(2);
                        }

                        UserDetailActivity.this.likeInProgress = false;
                    }
                });
            }

        }
    }

    /**
     * The counters open UserListActivity with the displayed user's id: action 2 for followers, 1
     * for followed users. The follow button first checks premium, then sends a guest (id -1) to
     * sign-up.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Intent intent;
        if(viewId == ViewIds.follower_count) {
            intent = new Intent(this, UserListActivity.class);
            intent.putExtra("str_action", 2);
            intent.putExtra("str_id", this.user.userId);
            this.startActivity(intent);
        } else if(viewId == ViewIds.follow_count) {
            intent = new Intent(this, UserListActivity.class);
            intent.putExtra("str_action", 1);
            intent.putExtra("str_id", this.user.userId);
            this.startActivity(intent);
        } else if(viewId == ViewIds.profile) {
            intent = new Intent(this, EditProfileActivity.class);
            this.startActivity(intent);
        } else if(viewId == ViewIds.follow_status) {
            if(UserProfile.isPremiumRequired(this) && !this.app.hasPremium()) {
                this.startActivity(new Intent(this, PremiumActivity.class));
                return;
            }
            if(this.app.userProfile.userId == -1L) {
                intent = new Intent(this, UserEntryActivity.class);
                intent.putExtra("str_type", 1);
                this.startActivity(intent);
                return;
            }
            // 2 when this user is already followed. Unfollowing waits for the snackbar action;
            // following starts at once.
            int action = this.followIds.contains(Long.valueOf(this.user.userId))?2:1;
            if(action == 1) {
                this.followUser(this.user.userId, action);
            } else {
                final int action1 = action;
                this.uiHelper.showSnackbar(this.rootLayout, this.getString(StringResourceIds.moment_follow_cancel_hint), new View.OnClickListener() {
                    public void onClick(View v) {
                        UserDetailActivity.this.followUser(UserDetailActivity.this.user.userId, action1);
                    }
                });
            }
        }
    }

    /**
     * user and followIds are created before setupViews, which reads both. With followIds still
     * empty, the button first shows "follow" until loadFollowIds posts code 6.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes.activity_user_detail);
        this.uiHelper = new AccountHelper(this);
        this.handler = new UiHandler(this);
        this.user = new UserProfile();
        this.moments = new ArrayList();
        this.followIds = new ArrayList();
        Intent intent = this.getIntent();
        this.user.userId = intent.getLongExtra("str_id", -1L);
        this.boldSpan = new StyleSpan(Typeface.BOLD);
        this.setupViews(savedInstanceState);
        this.loadLikedMoments();
        this.loadFollowIds();
        this.loadUserMap();
        DatabaseManager.registerObserver("moment", this.momentObserver);
        DatabaseManager.registerObserver("dummy_like_ids", this.likedObserver);
        DatabaseManager.registerObserver("dummy_follow_ids", this.followObserver);
        DatabaseManager.registerObserver("dummy_delete_user_data", this.deleteUserDataObserver);
        // Own-profile observers only. onDestroy removes them under the same userId comparison.
        if(this.user.userId == this.app.userProfile.userId) {
            DatabaseManager.registerObserver("dummy_get_user_data", this.userDataObserver);
            DatabaseManager.registerObserver("dummy_sns_create_moment", this.createMomentObserver);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // retries loading more moments when connectivity changes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The form of registerReceiver that takes an export flag exists only from API 33,
            // hence the version check.
            registerReceiver(connectivityReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        } else {
            registerReceiver(connectivityReceiver, intentFilter);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(MenuRes.moment_menu_create, menu);
        MenuItem createItem = menu.findItem(ViewIds.action_create_moment);
        // Shown only when the intent's id is the signed-in user's and not -1. A guest opening with
        // the default -1 matches the first test but fails the second.
        createItem.setVisible(this.app.userProfile.userId == this.getIntent().getLongExtra("str_id", -1L) && this.user.userId != -1L);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Undoes every registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DatabaseManager.unregisterObserver(this.momentObserver);
        DatabaseManager.unregisterObserver(this.likedObserver);
        DatabaseManager.unregisterObserver(this.followObserver);
        DatabaseManager.unregisterObserver(this.deleteUserDataObserver);
        if(this.user.userId == this.app.userProfile.userId) {
            DatabaseManager.unregisterObserver(this.userDataObserver);
            DatabaseManager.unregisterObserver(this.createMomentObserver);
        }

        unregisterReceiver(connectivityReceiver);
    }

    /**
     * A guest (id -1) is sent to sign-up; a signed-in user opens the create screen. The event is
     * tracked only in the second case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == ViewIds.action_create_moment) {
            if(this.app.userProfile.userId == -1L) {
                Intent intent = new Intent(this, UserEntryActivity.class);
                intent.putExtra("str_type", 1);
                this.startActivity(intent);
            } else {
                this.startActivity(new Intent(this, CreateMomentActivity.class));
                this.app.sessionTracker.trackEvent("sns", "sns addnewpost clicked");
            }
        }

        return true;
    }

    /**
     * Keys read back by setupViews when savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("swipe_enabled", this.refreshLayout.isEnabled());
        outState.putParcelable("user", this.user);
        outState.putBoolean("show_footer", this.momentAdapter.isHasMore());
        outState.putInt("offset", this.offset);
    }

    /**
     * Called by the adapter for a row's follow control. A moment by the signed-in user asks for
     * delete confirmation instead. Another author is followed at once, or unfollowed after the
     * snackbar action, and nothing happens while followIds is null.
     */
    @Override
    public void onFollowClicked(final Moment moment) {
        if(moment.userId == this.app.userProfile.userId) {
            this.uiHelper.showSnackbar(this.rootLayout, this.getString(StringResourceIds.moment_delete_confirm), new UserDeleteClickListener(this, moment));
        } else if(this.followIds != null) {
            if(this.followIds.contains(Long.valueOf(moment.userId))) {
                this.uiHelper.showSnackbar(this.rootLayout, this.getString(StringResourceIds.moment_follow_cancel_hint), new View.OnClickListener() {
                    public void onClick(View v) {
                        UserDetailActivity.this.followUser(moment.userId, 2);
                    }
                });
            } else {
                this.followUser(moment.userId, 1);
            }

        }
    }

    /**
     * Runs on the thread it was created on, onCreate's main thread. It reaches the activity
     * through a weak reference, so a queued message does not keep a destroyed activity alive. A
     * message arriving after collection is dropped.
     */
    public static class UiHandler extends Handler {
        public WeakReference activityRef;

        public UiHandler(UserDetailActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            UserDetailActivity activity = (UserDetailActivity)this.activityRef.get();
            if(activity != null) {
                switch(msg.what) {
                    case 0:
                        // Code 0 redraws the whole header from user and dismisses any overlay or
                        // progress.
                        if(activity.refreshLayout != null && activity.refreshLayout.isRefreshing()) {
                            activity.refreshLayout.setRefreshing(false);
                        }

                        String path;
                        if(TextUtils.isEmpty(activity.user.backImage)) {
                            ImageManager.loadPlaceholder(activity, activity.backImage, DrawableRes.mypage_main_bg_def, true);
                        } else {
                            DownloadItem item = new DownloadItem();
                            item.url = activity.user.backImage;
                            item.parseNameFromUrl();
                            item.type = 3;
                            // Back images of the own profile go to the image directory, others to
                            // the temp directory.
                            path = activity.user.userId == activity.app.userProfile.userId?FileUtils.getImageDir():FileUtils.getTempDir();
                            item.localPath = path + item.getFullName();
                            ImageManager.loadTaskWithFlags(activity, activity.backImage, item, DrawableRes.mypage_main_bg_def, 1);
                        }

                        // One download item serves both the header avatar and the
                        // collapsed-toolbar avatar.
                        DownloadItem e1 = new DownloadItem(activity.user.avatarUrl, activity.user.userId == activity.app.userProfile.userId);
                        ImageManager.loadTaskWithFlags(activity, activity.userProfileImage, e1, DrawableRes.mypage_profile_nophoto, 18);
                        ImageManager.loadTaskWithFlags(activity, activity.userTitleImage, e1, DrawableRes.mypage_profile_nophoto, 18);
                        if(activity.user.userType == 1) {
                           activity.userRoleImage.setVisibility(View.VISIBLE);
                           ImageManager.loadPlaceholder(activity, activity.userRoleImage, DrawableRes.sns_official_pro, false);
                           activity.userTitleRoleImage.setVisibility(View.VISIBLE);
                        } else {
                            activity.userRoleImage.setVisibility(View.GONE);
                            activity.userTitleRoleImage.setVisibility(View.GONE);
                        }

                        activity.titleText.setText((CharSequence)(TextUtils.isEmpty(activity.user.userName)?activity.user.getDefaultName():activity.user.userName));
                        activity.nameText.setText((CharSequence)(TextUtils.isEmpty(activity.user.userName)?activity.user.getDefaultName():activity.user.userName));
                        activity.introductionText.setVisibility((TextUtils.isEmpty(activity.user.introduction) == false)?View.VISIBLE:View.GONE);
                        activity.introductionText.setText(activity.user.introduction);

                        // The bold span covers the first path.length() characters, which are the
                        // count only if the format text puts the number first. For example,
                        // momentCount 12 bolds two characters.
                        path = String.valueOf(activity.user.momentCount);
                        SpannableString momentText = new SpannableString(activity.getString(StringResourceIds.moment_count, path));
                        momentText.setSpan(activity.boldSpan, 0, path.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        activity.momentCountText.setText(momentText);
                        path = String.valueOf(activity.user.followerCount);
                        SpannableString followerText = new SpannableString(activity.getString(StringResourceIds.moment_follower_count, path));
                        followerText.setSpan(activity.boldSpan, 0, path.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        activity.followerCountText.setText(followerText);
                        path = String.valueOf(activity.user.followCount);
                        SpannableString followText = new SpannableString(activity.getString(StringResourceIds.moment_follow_count, path));
                        followText.setSpan(activity.boldSpan, 0, path.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        activity.followCountText.setText(followText);
                        activity.uiHelper.dismissAll();
                        break;
                    case 1:
                        // Code 1 shows the current moments list, ends any refresh spinner and
                        // dismisses overlays.
                        if(activity.refreshLayout != null && activity.refreshLayout.isRefreshing()) {
                            activity.refreshLayout.setRefreshing(false);
                        }

                        activity.uiHelper.dismissAll();
                        activity.momentAdapter.setMoments(activity.moments);
                        activity.momentAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        activity.momentAdapter.setLikedIds(activity.likedIds);
                        activity.momentAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        activity.momentAdapter.setThumbnails(activity.userMap);
                        activity.momentAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        if(activity.refreshLayout != null && activity.refreshLayout.isRefreshing()) {
                            activity.refreshLayout.setRefreshing(false);
                        }

                        activity.uiHelper.dismissAll();
                        // After showing and logging the message, control falls into the default
                        // branch and leaves the switch.
                        if(msg.obj instanceof String) {
                            String dummy = (String)msg.obj;
                            activity.uiHelper.showMessage(dummy);
                            Logger.error("UserDetailActivity", "Error happened: " + dummy);
                        }
                    default:
                        break;
                    case 5:
                        activity.finish();
                        break;
                    case 6:
                        // Redraws the follower counter, the follow button and the rows, which
                        // carry follow marks.
                        activity.followerCountText.setText(activity.getString(StringResourceIds.moment_follower_count, activity.user.getFollowerCount()));
                        activity.updateFollowStatus();
                        activity.momentAdapter.notifyDataSetChanged();
                        break;
                    case 7:
                        // Confirming the dialog sends a "moment" notification, so momentObserver
                        // reloads the list without the moment deleted locally.
                        activity.uiHelper.showMessageWithListener((String)msg.obj, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseManager.notifyChange2("moment");
                            }
                        });
                }

            }
        }
    }
}
