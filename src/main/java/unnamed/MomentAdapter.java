/*
 * Binds a RecyclerView of posts ("moments") in one of two shapes: a list of moments with optional
 * premium banner, horizontal favourites strip, ad row, empty placeholder and load-more footer, or
 * a detail page where one moment row is followed by its comments. getItemCount and getItemViewType
 * derive the row layout from the flags feedMode, detailMode, hasHeader, hasAdRow, hasMore and
 * showEmpty, and onCreateViewHolder turns each type into a holder. onBindViewHolder and every
 * holder click handler subtract the same row offsets to map an adapter position back to a moment
 * or comment index, so these offsets must change together. Video thumbnails are extracted on a
 * shared background executor, written to a temp dir, recorded in the thumbnails map and the data
 * store, and then shown on the UI thread. Setters only store state and never notify, so the host
 * must call a notify method after changing them.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fview.DotView;
import jp.velberia.fitness.fitness.ui.CourseDetailActivity;
import jp.velberia.fitness.fitness.ui.CreateMomentActivity;
import jp.velberia.fitness.fitness.ui.MomentDetailActivity;
import jp.velberia.fitness.fitness.ui.MomentListActivity;
import jp.velberia.fitness.fitness.ui.PremiumActivity;
import jp.velberia.fitness.fitness.ui.UserDetailActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;

/**
 * Implements RefreshListener so that avatar loads started in onBindViewHolder, which pass this
 * adapter as the listener, trigger a full rebind through onImageRefreshed.
 */
public class MomentAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener
{

    /*
     * 内容カテゴリ
     */
    private static final int MOMENT_CATEGORY = 0;
    /**
     * Values 1 to 6 are also returned as bare literals by getSpanType, so these constants must
     * keep their numbers or image and video rows will get the wrong layouts.
     */
    private static final int MOMENT_BIG_PIC = 1;
    private static final int MOMENT_THREE_PIC = 2;
    private static final int MOMENT_TWO_PIC = 3;
    private static final int MOMENT_BIG_VIDEO = 4;
    private static final int MOMENT_THREE_VIDEO = 5;
    private static final int MOMENT_TWO_VIDEO = 6;
    /**
     * Types from here on describe rows that are not built from a moment's media: comments, the
     * load-more footer, the empty placeholder and the favourites strip.
     */
    private static final int MOMENT_COMMENT = 7;
    private static final int MOMENT_FOOTER = 8;
    private static final int MOMENT_NULL = 9;
    private static final int MOMENT_FAVORITE = 10;
    /**
     * MOMENT_AD is a banner-size ad shown at row 0 of the feed detail page; MOMENT_AD_LARGE is a
     * medium rectangle that getSpanType places at moment slot 2 of the feed list.
     */
    private static final int MOMENT_AD = 11;
    private static final int MOMENT_AD_LARGE = 12;
    private static final int MOMENT_PREMIUM = 13;

    /*
     * Attributes
     */
    private Context context;
    /**
     * Application object, used for the signed-in profile (userId -1 is treated as signed out), the
     * premium check, the data store and event tracking.
     */
    private BaseApplication app;
    /**
     * Current ViewPager page per multi-image Moment, keyed by the Moment object; setMoments seeds
     * 0 and onPageSelected updates it, so a recycled row reopens on the page the user last saw.
     */
    private HashMap pagePositions;
    /**
     * Server ids of moments the user has liked; contains() decides the like icon and whether a tap
     * asks the listener to like (1) or cancel (2).
     */
    private ArrayList likedIds;
    /**
     * User ids the signed-in user follows; decides whether a row shows the follow text or the
     * other icon, and which follow event is tracked.
     */
    private ArrayList followedIds;
    /**
     * Video URL to thumbnail file name (no directory, no ".jpg"); written from the background
     * extraction thread, so every access goes through a lock on this adapter.
     */
    private HashMap thumbnails;
    /**
     * Items for the horizontal favourites strip; handed to the inner UserListAdapter each time
     * that row is bound.
     */
    private ArrayList completeList;
    /**
     * Comments for the detail page; only allocated by the constructor in detail mode, otherwise
     * null until setComments is called.
     */
    private ArrayList comments;
    private ArrayList moments;
    private OnMomentActionListener actionListener;
    private OnLoadMoreListener loadMoreListener;
    private OnCommentClickListener commentListener;
    /**
     * When true, getItemCount adds one footer row at the last position, and getItemViewType
     * reports MOMENT_FOOTER for it.
     */
    private boolean hasMore = false;
    private boolean detailMode;
    private boolean feedMode = false;
    /**
     * Adds the favourites row; in the feed list it sits at position 1 below the premium banner, in
     * the plain list at position 0.
     */
    private boolean hasHeader;
    private boolean hasComplete = false;
    /**
     * Toggles the ad row; AdViewHolder clears it by itself after ten failed loads on one holder.
     */
    private boolean hasAdRow = false;
    /**
     * With no moments, shows one EmptyViewHolder row instead of nothing; ignored once any moment
     * exists.
     */
    private boolean showEmpty = false;
    /**
     * Becomes true only through setThumbnails; until then video rows show the placeholder image
     * and no thumbnail extraction is started.
     */
    private boolean hasThumbCache = false;
    /**
     * One DownloadItem per user id, so every row by the same author reuses it; cleared by
     * setMoments so avatars are resolved again for a new list.
     */
    private LongSparseArray avatarCache;
    /**
     * Fair semaphore with five permits: at most five thumbnail extractions of this adapter fetch
     * video data at the same time, the rest wait in arrival order.
     */
    private Semaphore uploadSemaphore = new Semaphore(5, true);
    /**
     * Static so all adapters share one sequence, which keeps temp thumbnail names unique across
     * screens.
     */
    private static long lastThumbnailStamp;

    /**
     * Returns max(now, last + 1) under a class-wide lock, so results strictly increase: two calls
     * in the same millisecond 1000 give 1000 then 1001, and a clock that steps back still yields
     * last + 1.
     */
    private static synchronized long nextThumbnailStamp() {
        lastThumbnailStamp = Math.max(System.currentTimeMillis(), lastThumbnailStamp + 1);
        return lastThumbnailStamp;
    }
    private final AtomicInteger pendingIndex = new AtomicInteger(-1);
    /**
     * Spans for comment rows, created only in detail mode, which is the only mode where
     * getItemViewType yields MOMENT_COMMENT.
     */
    private ForegroundColorSpan primarySpan, blackSpan;
    private StyleSpan boldSpan;
    /**
     * Formats moment and comment creation times as year/month/day hour:minute in the device's
     * default locale.
     */
    private SimpleDateFormat dateFormat;
    /**
     * URL of the video whose preview is hidden because play was tapped; "" means none. Set by the
     * video holder, read by bind, cleared when that row is detached.
     */
    private String playingVideoUrl = "";
    /**
     * The single AdView the adapter treats as live; onBindViewHolder adopts the bound holder's
     * view, and failures or destroyAdView release it.
     */
    private AdView adView;
    /**
     * Captured by each thumbnail job when it starts; if it has changed by the time the file is
     * written, the job skips the UI update.
     */
    private int layoutMode = 0;
    /**
     * Video URLs with an extraction in flight, guarded by its own monitor; stops repeated binds of
     * one row from starting duplicate jobs.
     */
    private final ArrayList loadingUrls = new ArrayList();

    /**
     * Needs an Activity context: several paths cast it to Activity for image loading, tracking and
     * runOnUiThread.
     */
    public MomentAdapter(Context context, boolean isDetailMode) {
        super();
        this.context = context;
        this.app = (BaseApplication) context.getApplicationContext();
        moments = new ArrayList();
        pagePositions = new HashMap();
        detailMode = isDetailMode;
        likedIds = new ArrayList();
        followedIds = new ArrayList();
        thumbnails = new HashMap();
        moments = new ArrayList();
        // In detail mode the list starts with one empty Moment so position 0 can be typed and
        // bound before setSingleMoment or setMoments supplies the real one.
        if (detailMode) {
            comments = new ArrayList();
            moments.add(new Moment());
            // These spans are only built here, so comment binding depends on the adapter having
            // been created with isDetailMode true.
            boldSpan = new StyleSpan(Typeface.BOLD);
            blackSpan = new ForegroundColorSpan(context.getResources().getColor(ColorRes.black));
            primarySpan = new ForegroundColorSpan(context.getResources().getColor(ColorRes.colorPrimary));
        } else {
            pagePositions = new HashMap();
        }
        // Pattern yields e.g. "2021/03/04 05:06" style text; the locale only affects digits and
        // symbols here.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        avatarCache = new LongSparseArray();
    }

    /**
     * Placeholder row shown when showEmpty is set and there are no moments; its button opens the
     * screen for creating a moment.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder
                                implements View.OnClickListener
    {
        ImageView nullImage;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            nullImage = itemView.findViewById(ViewIds.null_image);
            itemView.<Button>findViewById(ViewIds.add_moment).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.add_moment) {
                context.startActivity(new Intent(context, CreateMomentActivity.class));
            }
        }
    }

    /**
     * Load-more footer row; binding only makes its space view visible.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        View spaceView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            spaceView = itemView.findViewById(ViewIds.space);
        }
    }

    /**
     * Horizontal strip of users with its own adapter; scrollPosition remembers the highest
     * last-visible index that already fired load-more.
     */
    public class CompleteListViewHolder extends RecyclerView.ViewHolder {
        UserListAdapter completeAdapter;
        int scrollPosition = 0;

        public CompleteListViewHolder(View itemView) {
            super(itemView);
            RecyclerView recyclerView = itemView.findViewById(ViewIds.complete_list);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Fires load-more only while the inner footer is shown and the last item,
                    // which is that footer, is visible, and never for an index below an earlier
                    // trigger; e.g. footer at 10 sets scrollPosition 10, and after more items
                    // arrive the footer at 15 fires again.
                    if (completeAdapter != null && completeAdapter.isFooterShown()) {
                        if (lastVisiblePosition == completeAdapter.getItemCount() - 1) {
                            if (lastVisiblePosition >= scrollPosition) {
                                scrollPosition = lastVisiblePosition;
                                // Shares the outer list's loadMoreListener, so the host cannot
                                // tell a strip request from a list request.
                                if (loadMoreListener != null) {
                                    loadMoreListener.onLoadMore();
                                }
                            }
                        }
                    }
                }
            });
            // The scroll listener casts the layout manager to LinearLayoutManager, so it must stay
            // a LinearLayoutManager.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            completeAdapter = new UserListAdapter(context);
            recyclerView.setAdapter(completeAdapter);
        }
    }

    /**
     * Builds its AdView in code rather than from the layout, with banner or medium-rectangle size,
     * and puts a one-dp divider line under it; failCount is per holder.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        AdView adView;
        int failCount = 0;

        public AdViewHolder(View itemView, boolean isBanner) {
            super(itemView);
            adContainer = itemView.findViewById(ViewIds.ad_layout);
            adView = new AdView(itemView.getContext());
            adView.setAdSize(isBanner ? AdSize.BANNER : AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adContainer.addView(adView);
            View view = new View(itemView.getContext());
            view.setBackgroundColor(itemView.getContext().getResources().getColor(ColorRes.comment_line));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    NetworkUtils.dpToPx(itemView.getContext(), 1.0f));
            view.setLayoutParams(lp);
            adContainer.addView(view);
            // Only logs and tracks events, except for the failure cutoff below.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Logger.error("MomentAdapter", "Ad load error: " + loadAdError.toString());
                    // After ten failures of this holder's view the adapter drops the ad row,
                    // releases its shared AdView and rebinds all rows so counts and types no
                    // longer reserve the slot.
                    failCount++;
                    if (failCount >= 10) {
                        hasAdRow = false;
                        if (MomentAdapter.this.adView != null) {
                            MomentAdapter.this.adView.destroy();
                            MomentAdapter.this.adView = null;
                        }
                        notifyDataSetChanged();
                    }
                    // Casts the context to Activity to reach the application object; an adapter
                    // built with a non-Activity context would throw here.
                    BaseApplication baseApplication = (BaseApplication) ((Activity) context).getApplication();
                    baseApplication.sessionTracker.trackEvent("ad", "ad load_failed");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    BaseApplication baseApplication = (BaseApplication) ((Activity) context).getApplication();
                    baseApplication.sessionTracker.trackEvent("ad", "ad loaded");
                }
            });
        }
    }

    /**
     * Banner that opens the premium screen; its height keeps the 1080x144 artwork ratio, e.g. a
     * 720 px wide screen gives 720 * 144 / 1080 = 96 px.
     */
    public class PremiumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public PremiumViewHolder(View itemView) {
            super(itemView);
            View premiumLayout = itemView.findViewById(ViewIds.premium_layout);
            premiumLayout.setOnClickListener(this);
            // 1080 * 144
            ViewGroup.LayoutParams lp = premiumLayout.getLayoutParams();
            int screenWidth = NetworkUtils.getScreenWidth(context);
            lp.height = screenWidth * 144 / 1080;
            premiumLayout.setLayoutParams(lp);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.premium_layout) {
                context.startActivity(new Intent(context, PremiumActivity.class));
                BaseApplication baseApplication = (BaseApplication) ((Activity) context).getApplication();
                baseApplication.sessionTracker.trackEvent("sns", "premium go_plan_detail");
            }
        }
    }

    /**
     * Holder for moments without media and base of the image and video holders. In detail mode a
     * long press on the text copies it; in list mode the comment icon and body open the detail
     * page instead.
     */
    public class MomentViewHolder extends RecyclerView.ViewHolder
                                implements View.OnClickListener, View.OnLongClickListener
    {
        ImageView avatar;
        ImageView roleIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        TextView recordText;
        TextView locationText;
        RelativeLayout locationLayout;
        TextView likeCountText;
        TextView commentCountText;
        ImageView likeIcon;
        ImageView deleteIcon;
        ImageView permissionIcon;
        TextView followStatusText;

        public MomentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.user_profile);
            roleIcon = itemView.findViewById(ViewIds.user_role);
            nameText = itemView.findViewById(ViewIds.user_name);
            timeText = itemView.findViewById(ViewIds.create_time);
            contentText = itemView.findViewById(ViewIds.content_detail);
            recordText = itemView.findViewById(ViewIds.record_text);
            locationText = itemView.findViewById(ViewIds.location_text);
            locationLayout = itemView.findViewById(ViewIds.location_layout);
            likeCountText = itemView.findViewById(ViewIds.text_like);
            commentCountText = itemView.findViewById(ViewIds.text_comment);
            likeIcon = itemView.findViewById(ViewIds.image_like);
            deleteIcon = itemView.findViewById(ViewIds.moment_delete);
            permissionIcon = itemView.findViewById(ViewIds.moment_permission);
            ImageView commentIcon = itemView.findViewById(ViewIds.image_comment);
            LinearLayout detailLayout = itemView.findViewById(ViewIds.moment_layout);
            followStatusText = itemView.findViewById(ViewIds.follow_status);
            avatar.setOnClickListener(this);
            deleteIcon.setOnClickListener(this);
            likeIcon.setOnClickListener(this);
            recordText.setOnClickListener(this);
            followStatusText.setOnClickListener(this);
            if (detailMode) {
                contentText.setOnLongClickListener(this);
            } else {
                commentIcon.setOnClickListener(this);
                detailLayout.setOnClickListener(this);
            }
        }

        /**
         * Each branch maps the adapter position to a moment index the same way: minus one for the
         * header row, minus the ad row in detail mode, and in feed mode minus the premium row and
         * then one more past moment slot 2 when ads are on. E.g. feed with header and ads,
         * position 5 becomes 4, then 3, then 2.
         */
        @Override
        public void onClick(View v) {
            int idx = -1;
            int id = v.getId();
            if (id == ViewIds.user_profile) {
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                // Negative means the tap came from a row above the moments or from a holder no
                // longer attached (getAdapterPosition returns -1).
                if (idx >= 0) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("str_id", ((Moment) moments.get(idx)).userId);
                    context.startActivity(intent);
                    ((BaseApplication) context.getApplicationContext()).sessionTracker.trackEvent("sns", "sns goposterpage");
                }
            } else if (id == ViewIds.image_like) {
                // Premium gate shared with the comment and follow branches: when premium is
                // required and missing, the tap opens the premium screen and does nothing else.
                if (UserProfile.isPremiumRequired(context) && !app.hasPremium()) {
                    context.startActivity(new Intent(context, PremiumActivity.class));
                    return;
                }
                // A userId of -1 stands for no signed-in user; such taps open the entry screen
                // with type 1 instead of reaching the listener.
                if (actionListener != null && app.userProfile.userId != -1) {
                    idx = getAdapterPosition();
                    if (hasHeader) {
                        idx -= 1;
                    }
                    if (detailMode) {
                        if (hasAdRow) {
                            idx -= 1;
                        }
                    } else {
                        if (feedMode) {
                            idx -= 1;
                            if (hasAdRow && idx > 2) {
                                idx -= 1;
                            }
                        }
                    }
                    // The adapter does not change likedIds itself; the host is expected to update
                    // it and notify so the icon flips.
                    if (idx >= 0) {
                        // 1: like, 2: cancel like
                        actionListener.onLikeToggled((Moment) moments.get(idx),
                                likedIds.contains(((Moment) moments.get(idx)).serverId) ?
                                        2 :
                                        1);
                        // Only a new like, not a cancel, is tracked as an event.
                        if (!likedIds.contains(((Moment) moments.get(idx)).serverId)) {
                            app.sessionTracker.trackEvent("sns", "sns commitgood");
                        }
                    }
                } else if (app.userProfile.userId == -1) {
                    Intent entryIntent = new Intent(context, UserEntryActivity.class);
                    entryIntent.putExtra("str_type", 1);
                    context.startActivity(entryIntent);
                }
            } else if (id == ViewIds.image_comment) {
                if (UserProfile.isPremiumRequired(context) && !app.hasPremium()) {
                    context.startActivity(new Intent(context, PremiumActivity.class));
                    return;
                }
                // Same target as tapping the body, plus str_keyboard set to true.
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                if (idx >= 0) {
                    Intent commentIntent = new Intent(context, MomentDetailActivity.class);
                    commentIntent.putExtra("str_id", ((Moment) moments.get(idx)).serverId);
                    commentIntent.putExtra("str_keyboard", true);
                    context.startActivity(commentIntent);
                    BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
                    baseApplication.sessionTracker.trackEvent("sns", "sns viewpostdetail");
                }
            } else if (id == ViewIds.record_text) {
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                if (idx >= 0) {
                    Moment moment = (Moment) moments.get(idx);
                    // The course line is shown whenever courseId is not -1, but a tap opens the
                    // course page only when courseCount is non-zero.
                    if (moment.courseCount != 0) {
                        Intent intent = new Intent(context, CourseDetailActivity.class);
                        intent.putExtra("course_id", moment.courseId);
                        intent.putExtra("course_name", moment.courseName);
                        context.startActivity(intent);
                    }
                }
            } else if (id == ViewIds.moment_delete) {
                // Signed-out users are sent to the entry screen before anything else is checked.
                if (app.userProfile.userId == -1) {
                    Intent intent = new Intent(context, UserEntryActivity.class);
                    intent.putExtra("str_type", 1);
                    context.startActivity(intent);
                    return;
                }
                if (actionListener != null) {
                    idx = getAdapterPosition();
                    if (hasHeader) {
                        idx -= 1;
                    }
                    if (detailMode) {
                        if (hasAdRow) {
                            idx -= 1;
                        }
                    } else {
                        if (feedMode) {
                            idx -= 1;
                            if (hasAdRow && idx > 2) {
                                idx -= 1;
                            }
                        }
                    }
                    if (idx >= 0) {
                        Moment moment = (Moment) moments.get(idx);
                        // This icon is visible for the user's own posts and for authors already
                        // followed, and it calls the same onFollowClicked as the follow text;
                        // tracking is skipped when the author is the user.
                        actionListener.onFollowClicked(moment);
                        if (app.userProfile.userId != moment.userId) {
                            if (followedIds.contains(moment.userId)) {
                                app.sessionTracker.trackEvent("sns", "sns unfollowuser");
                            } else {
                                app.sessionTracker.trackEvent("sns", "sns followuser");
                            }
                        }
                    }
                }
            } else if (id == ViewIds.follow_status) {
                // Unlike the icon branch above, this one is premium-gated and has no signed-out
                // check, because bind hides the follow text for signed-out users.
                if (UserProfile.isPremiumRequired(context) && !app.hasPremium()) {
                    context.startActivity(new Intent(context, PremiumActivity.class));
                    return;
                }
                if (actionListener != null) {
                    idx = getAdapterPosition();
                    if (hasHeader) {
                        idx -= 1;
                    }
                    if (detailMode) {
                        if (hasAdRow) {
                            idx -= 1;
                        }
                    } else {
                        if (feedMode) {
                            idx -= 1;
                            if (hasAdRow && idx > 2) {
                                idx -= 1;
                            }
                        }
                    }
                    if (idx >= 0) {
                        Moment moment = (Moment) moments.get(idx);
                        actionListener.onFollowClicked(moment);
                        if (app.userProfile.userId != moment.userId) {
                            if (followedIds.contains(moment.userId)) {
                                app.sessionTracker.trackEvent("sns", "sns unfollowuser");
                            } else {
                                app.sessionTracker.trackEvent("sns", "sns followuser");
                            }
                        }
                    }
                }
            } else if (id == ViewIds.moment_layout) {
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                if (idx >= 0) {
                    Intent detailIntent = new Intent(context, MomentDetailActivity.class);
                    detailIntent.putExtra("str_id", ((Moment) moments.get(idx)).serverId);
                    context.startActivity(detailIntent);
                    BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
                    baseApplication.sessionTracker.trackEvent("sns", "sns viewpostdetail");
                }
            }
        }

        /**
         * Returns true so the long press is consumed and no click follows the copy.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v.getId() == ViewIds.content_detail) {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("MomentAdapter", contentText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                AccountHelper.showToast(context, StringResourceIds.clip_board_copy);
            }
            return true;
        }
    }

    /**
     * Comment rows sit below the moment row, and below the ad row too when ads are on; position
     * minus 2 or 1 gives the comment index, e.g. position 2 with ads is comment 0.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder
                                        implements View.OnClickListener
    {
        ImageView avatar;
        ImageView roleIcon;
        TextView contentText;
        TextView timeText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.image_profile);
            roleIcon = itemView.findViewById(ViewIds.user_role);
            contentText = itemView.findViewById(ViewIds.comment_content);
            timeText = itemView.findViewById(ViewIds.comment_time);
            avatar.setOnClickListener(this);
            View commentLayout = itemView.findViewById(ViewIds.comment_layout);
            commentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int idx;
            int id = v.getId();
            if (id == ViewIds.image_profile) {
                idx = getAdapterPosition() - (hasAdRow ? 2 : 1);
                if (idx >= 0) {
                    Comment comment = (Comment) comments.get(idx);
                    // Comments with userId -1 have no profile to open.
                    if (comment.userId != -1) {
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("str_id", comment.userId);
                        context.startActivity(intent);
                    }
                }
            } else if (id == ViewIds.comment_layout) {
                idx = getAdapterPosition() - (hasAdRow ? 2 : 1);
                if (idx >= 0 && commentListener != null) {
                    Comment comment = (Comment) comments.get(idx);
                    BaseApplication mapp = (BaseApplication) context.getApplicationContext();
                    // Tapping one's own comment does nothing; any other comment passes its
                    // author's id and nickname to the listener.
                    if (comment.userId != mapp.userProfile.userId) {
                        commentListener.onCommentClicked(comment.userId, comment.nickName);
                    }
                }
            }
        }
    }

    /**
     * Container height follows the layout type: on a 1080 px screen big is 1080, three is 810, two
     * is 1080 * 9 / 16 = 607, trimmed to 606 by the even-height step. onBindViewHolder later
     * replaces it with width times the moment's own ratio.
     */
    public class VideoMomentViewHolder extends MomentViewHolder
            implements View.OnClickListener {
        RelativeLayout videoContainer;
        View playerView;
        ImageView videoImage;
        ImageView playButton;
        ProgressBar progressBar;

        public VideoMomentViewHolder(View itemView, int type) {
            super(itemView);
            videoContainer = itemView.findViewById(ViewIds.video_layout);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
            int screenWidth = NetworkUtils.getScreenWidth(context);
            switch (type) {
                case MOMENT_BIG_VIDEO:
                    lp.height = screenWidth;
                    break;
                case MOMENT_THREE_VIDEO:
                    lp.height = screenWidth * 3 / 4;
                    break;
                case MOMENT_TWO_VIDEO:
                    lp.height = screenWidth * 9 / 16;
                    break;
            }
            // keep the height even
            if (lp.height % 2 == 1) {
                lp.height -= 1;
            }
            videoContainer.setLayoutParams(lp);
            videoImage = itemView.findViewById(ViewIds.video_image);
            playButton = itemView.findViewById(ViewIds.video_play);
            playerView = itemView.findViewById(ViewIds.player_view);
            progressBar = itemView.findViewById(ViewIds.progress_bar);
            playButton.setOnClickListener(this);
            playerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Runs the shared handler first so avatar, like and other shared targets keep working;
            // the video ids match none of its branches.
            super.onClick(v);
            int idx = -1;
            int id = v.getId();
            if (id == ViewIds.video_play) {
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                if (idx >= 0) {
                    // Only records the URL and hides the preview image and play button, showing
                    // the player view beneath; bind and detach read playingVideoUrl to keep or
                    // undo this state.
                    playingVideoUrl = ((Moment) moments.get(idx)).video;
                    videoImage.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                }
            } else if (id == ViewIds.player_view) {
                idx = getAdapterPosition();
                if (hasHeader) {
                    idx -= 1;
                }
                if (detailMode) {
                    if (hasAdRow) {
                        idx -= 1;
                    }
                } else {
                    if (feedMode) {
                        idx -= 1;
                        if (hasAdRow && idx > 2) {
                            idx -= 1;
                        }
                    }
                }
                if (idx >= 0) {
                    Moment moment = (Moment) moments.get(idx);
                }
            }
        }
    }

    /**
     * Pager height uses the same fractions as the video holder; layoutType is kept so bind can
     * pick the ratio passed to the pager adapter.
     */
    public class ImageMomentViewHolder extends MomentViewHolder {
        ViewPager pager;
        DotView dotView;
        int layoutType;

        public ImageMomentViewHolder(View itemView, int type) {
            super(itemView);
            pager = itemView.findViewById(ViewIds.view_pager);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pager.getLayoutParams();
            int screenWidth = NetworkUtils.getScreenWidth(context);
            switch (type) {
                case MOMENT_BIG_PIC:
                    lp.height = screenWidth;
                    break;
                case MOMENT_THREE_PIC:
                    lp.height = screenWidth * 3 / 4;
                    break;
                case MOMENT_TWO_PIC:
                    lp.height = screenWidth * 9 / 16;
                    break;
            }
            pager.setLayoutParams(lp);
            dotView = itemView.findViewById(ViewIds.dot_view);
            layoutType = type;
        }
    }

    /**
     * Clickable range over one "#tag" in a moment's text; the stored tag keeps its leading '#',
     * which onClick strips, e.g. "#run" opens the list for "run".
     */
    public class HashTagSpan extends ClickableSpan {
        String tag;

        HashTagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, MomentListActivity.class);
            intent.putExtra("str_hash_tag", tag.substring(1));
            context.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(ColorRes.colorPrimary));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Extracts a frame from a remote video in the background and saves it as a temp JPEG, then
     * records the name in the data store and the thumbnails map, and, if the screen and layout
     * mode are unchanged, shows it in imageView. Returns at once with no network or when the URL
     * is already in flight.
     */
    public final void loadVideoThumbnail(final String videoUrl,
                                    final ImageView imageView, final int layout) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // Check and add happen under one lock so two binds of the same URL cannot both start jobs.
        synchronized (loadingUrls) {
            if (loadingUrls.contains(videoUrl)) {
                return;
            }
            loadingUrls.add(videoUrl);
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap bitmap = null;
                // Tracks whether a permit was obtained, so an interrupt while waiting in acquire
                // does not release a permit that was never taken.
                boolean acquired = false;
                try {
                    Logger.debug("MomentAdapter", "Handle video url: " + videoUrl);
                    uploadSemaphore.acquire();
                    acquired = true;
                    // Reads the video straight from its URL with no extra headers; this network
                    // fetch is what the semaphore limits.
                    retriever.setDataSource(videoUrl, new HashMap<>());
                    // Without a time argument the retriever chooses a representative frame; null
                    // means none could be decoded and nothing is written.
                    bitmap = retriever.getFrameAtTime();
                    if (bitmap != null) {
                        // The file name is the current time in milliseconds, moved forward when
                        // needed so each name is unique; thumbnails and the data store keep only
                        // this name, and readers rebuild the path as temp dir + name + ".jpg".
                        final String fileName = String.valueOf(nextThumbnailStamp());
                        Logger.debug("MomentAdapter", "Temp thumbnail file name: " + fileName);
                        final File thumbnailTmp = new File(FileUtils.getTempDir()
                                + fileName + ".jpg");
                        // Every early return below still runs the finally block, so the retriever,
                        // permit, bitmap and in-flight entry are always released.
                        if (!thumbnailTmp.getParentFile().exists() && !thumbnailTmp.getParentFile().mkdirs()) {
                            Logger.error("MomentAdapter", "File mkdirs failed.");
                            return;
                        }
                        // A leftover file with the same name is removed first so createNewFile can
                        // succeed.
                        if (thumbnailTmp.exists()) {
                            FileUtils.deleteIfInRoot(thumbnailTmp.getPath());
                        }
                        if (!thumbnailTmp.createNewFile()) {
                            Logger.error("MomentAdapter", "File create failed.");
                            return;
                        }
                        FileOutputStream fos = new FileOutputStream(thumbnailTmp);
                        boolean compressed;
                        try {
                            // JPEG at quality 80; the stream is closed in the inner finally even
                            // if compress or flush throws.
                            compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        if (compressed) {
                            // If the data store refuses the mapping the file is deleted and the
                            // thumbnails map stays unchanged, so the row keeps its placeholder and
                            // a later bind can try again.
                            boolean isCached = app.dataStore.saveVideoThumbnail(videoUrl, fileName);
                            if (!isCached) {
                                FileUtils.deleteIfInRoot(thumbnailTmp.getAbsolutePath());
                                return;
                            }
                            // Same lock as getThumbnail, which bind calls on the UI thread.
                            synchronized (MomentAdapter.this) {
                                thumbnails.put(videoUrl, fileName);
                            }
                            Activity activity = (Activity) context;
                            // Skips the UI update when the activity is going away or layoutMode
                            // changed since this job started; the thumbnail stays cached for later
                            // binds.
                            if (activity.isFinishing() || activity.isDestroyed()
                                        || layout != layoutMode) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImageManager.loadScaledImage((Activity) context,
                                            imageView, FileUtils.getTempDir() + fileName + ".jpg",
                                            0, false, true);
                                }
                            });
                        }
                    }
                } catch (IOException | InterruptedException | RuntimeException exception) {
                    // Failures are only printed; the finally block still cleans up, and the row
                    // keeps the placeholder.
                    exception.printStackTrace();
                } finally {
                    try {
                        // release() is declared to throw IOException on newer platform versions,
                        // hence the nested try.
                        retriever.release();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    if (acquired) {
                        uploadSemaphore.release();
                    }
                    // The JPEG is already on disk, so the bitmap's memory can be freed.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Removing the URL lets a later bind retry after a failure.
                    synchronized (loadingUrls) {
                        loadingUrls.remove(videoUrl);
                    }
                }
            }
        });
    }

    /**
     * Maps a moment slot to a view type: with ads on, slot 2 is the large ad and later slots shift
     * down by one. Media height is width times ratio, so the largest ratio picks the bucket: at
     * least 0.875 is big, at least 0.65625 three, otherwise two. E.g. image ratios [0.5, 0.7] give
     * 0.7, so MOMENT_THREE_PIC.
     */
    public final int getSpanType(int position) {
        int span;
        if (hasAdRow) {
            if (position == 2) {
                return MOMENT_AD_LARGE;
            } else if (position > 2) {
                position -= 1;
            }
        }
        Moment moment = (Moment) moments.get(position);
        // A moment with images and an empty ratio list keeps maxRatio 0 and falls into the
        // smallest bucket.
        if (moment.images.size() != 0) {
            float maxRatio = 0;
            for (float ratio : moment.imageRatios) {
                if (ratio > maxRatio) {
                    maxRatio = ratio;
                }
            }
            if (maxRatio >= 0.875f) {
                span = 1;
            } else if (maxRatio >= 0.65625f) {
                span = 2;
            } else {
                span = 3;
            }
        } else {
            // Video moments use their single ratio with the same thresholds to choose 4, 5 or 6;
            // no images and no video means a text-only row, type 0.
            if (!TextUtils.isEmpty(moment.video)) {
                if (moment.ratio >= 0.875f) {
                    span = 4;
                } else if(moment.ratio >= 0.65625f) {
                    span = 5;
                } else {
                    span = 6;
                }
            } else {
                span = 0;
            }
        }
        return span;
    }

    public boolean isFeedModeOn() {
        return feedMode;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Releases the shared ad view; the next bound ad row then starts a new request.
     */
    public void destroyAdView() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    public void setCommentListener(OnCommentClickListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * Keeps the given list by reference; positions and counts read it live.
     */
    public void setComments(ArrayList comments) {
        this.comments = comments;
    }

    /**
     * Pending thumbnail jobs compare this value with the one they captured and skip the UI update
     * on mismatch.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    public void setFollowedIds(ArrayList followedIds) {
        this.followedIds = followedIds;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setFeedMode(boolean isFeedMode) {
        this.feedMode = isFeedMode;
    }

    public void setLikedIds(ArrayList likedIds) {
        this.likedIds = likedIds;
    }

    /**
     * Mutates whatever list is currently held, which after setMoments is the caller's own list.
     */
    public void setSingleMoment(Moment moment) {
        moments.clear();
        moments.add(moment);
    }

    public void setActionListener(OnMomentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Keeps the caller's list by reference, clears cached avatars, and seeds page 0 for
     * multi-image moments without resetting positions already recorded.
     */
    public void setMoments(ArrayList moments) {
        this.moments = moments;
        avatarCache.clear();
        for (Object obj : this.moments) {
            Moment moment = (Moment) obj;
            if (moment.images.size() > 1) {
                if (pagePositions.get(moment) == null) {
                    pagePositions.put(moment, 0);
                }
            }
        }
    }

    public void setAdRow(boolean showAdRow) {
        this.hasAdRow = showAdRow;
    }

    /**
     * Enabling the header allocates a new empty favourites list, replacing any earlier one, so
     * setCompleteList must be called after this.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        if (hasHeader) {
            this.completeList = new ArrayList();
        }
    }

    public void setHasComplete(boolean hasComplete) {
        this.hasComplete = hasComplete;
    }

    @Override
    public void onImageRefreshed(String filePath) {
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setShowEmpty(boolean showEmpty) {
        this.showEmpty = showEmpty;
    }

    public void setCompleteList(ArrayList completeList) {
        this.completeList = completeList;
    }

    /**
     * Replaces the map that background jobs write into and enables thumbnail use in bind and
     * detach.
     */
    public void setThumbnails(HashMap thumbnails) {
        this.thumbnails = thumbnails;
        hasThumbCache = true;
    }

    private synchronized String getThumbnail(String videoUrl) {
        return (String) thumbnails.get(videoUrl);
    }

    /**
     * Feed list: moments, or one empty row, plus footer when hasMore and non-empty, header, ad row
     * when at least two moments, and the premium row, e.g. 10 moments with all flags gives 14.
     * Feed detail: comments plus moment row, ad and footer, e.g. 3 comments with ads and more
     * gives 6. Plain modes drop the premium and ad rows.
     */
    @Override
    public int getItemCount() {
        if (feedMode) {
            if (!detailMode) {
                int count;
                if (moments.size() == 0) {
                    count = showEmpty ? 1 : 0;
                } else if (hasMore) {
                    count = moments.size() + 1;
                } else {
                    count = moments.size();
                }
                if (hasHeader) {
                    count += 1;
                }
                // Fewer than two moments means slot 2 never exists, so no ad row is counted.
                if (hasAdRow && moments.size() >= 2) {
                    count += 1;
                }
                // premium header row
                return count + 1;
            } else {
                int count;
                if (hasAdRow) {
                    if (hasMore) {
                        count = comments.size() + 3;
                    } else {
                        count = comments.size() + 2;
                    }
                } else {
                    if (hasMore) {
                        count = comments.size() + 2;
                    } else {
                        count = comments.size() + 1;
                    }
                }
                return count;
            }
        } else {
            if (!detailMode) {
                int count;
                if (moments.size() == 0) {
                    count = showEmpty ? 1 : 0;
                } else if (hasMore) {
                    count = moments.size() + 1;
                } else {
                    count = moments.size();
                }
                if (!hasHeader) {
                    return count;
                }
                return count + 1;
            } else {
                int count;
                if (hasMore) {
                    count = comments.size() + 1;
                } else {
                    count = comments.size();
                }
                return count + 1;
            }
        }
    }

    /**
     * Feed list order is premium at 0, favourites next if present, then the empty row or moments,
     * with the footer last when hasMore; moment rows go to getSpanType after subtracting the rows
     * above, e.g. with header position 2 is slot 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (feedMode) {
            if (!detailMode) {
                if (hasHeader) {
                    if (position == 0) {
                        return MOMENT_PREMIUM;
                    } else if (position == 1) {
                        return MOMENT_FAVORITE;
                    } else if (showEmpty && moments.size() == 0 && position == 2) {
                        return MOMENT_NULL;
                    }
                } else if (position == 0) {
                    return MOMENT_PREMIUM;
                } else {
                    if (showEmpty && moments.size() == 0 && position == 1) {
                        return MOMENT_NULL;
                    }
                }
                if (hasMore) {
                    if (position == getItemCount() - 1) {
                        return MOMENT_FOOTER;
                    }
                }
                if (hasHeader) {
                    return getSpanType(position - 2);
                }
                return getSpanType(position - 1);
            } else {
                // Feed detail: the banner ad takes row 0 and pushes the single moment to row 1;
                // everything after the moment is a comment except the last row when hasMore.
                if (hasAdRow) {
                    if (position == 0) {
                        return MOMENT_AD;
                    } else if (position == 1) {
                        return getSpanType(0);
                    }
                } else {
                    if (position == 0) {
                        return getSpanType(position);
                    }
                }
                if (hasMore) {
                    if (position == getItemCount() - 1) {
                        return MOMENT_FOOTER;
                    }
                }
                return MOMENT_COMMENT;
            }
        } else {
            if (!detailMode) {
                if (hasHeader) {
                    if (position == 0) {
                        return MOMENT_FAVORITE;
                    } else if (showEmpty && moments.size() == 0 && position == 1) {
                        return MOMENT_NULL;
                    }
                } else {
                    if (showEmpty && moments.size() == 0 && position == 0) {
                        return MOMENT_NULL;
                    }
                }
                if (hasMore) {
                    if (position == getItemCount() - 1) {
                        return MOMENT_FOOTER;
                    }
                }
                if (hasHeader) {
                    return getSpanType(position - 1);
                }
                return getSpanType(position);
            } else {
                // Plain detail mode has no ad row, so the moment is always row 0.
                if (position == 0) {
                    return getSpanType(position);
                }
                if (hasMore) {
                    if (position == getItemCount() - 1) {
                        return MOMENT_FOOTER;
                    }
                }
                return MOMENT_COMMENT;
            }
        }
    }

    /**
     * When the row whose video was playing scrolls off, clears playingVideoUrl and brings back the
     * preview and play button, using the same position mapping as bind; an unattached holder gives
     * -1 and fails the bounds check.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoMomentViewHolder) {
            VideoMomentViewHolder videoMomentViewHolder = (VideoMomentViewHolder) holder;
            int position = videoMomentViewHolder.getAdapterPosition();
            if (position >= 0) {
                if (feedMode) {
                    if (detailMode) {
                        position = 0;
                    } else {
                        position -= hasHeader ? 2 : 1;
                        if (hasAdRow && position > 2) {
                            position -= 1;
                        }
                    }
                } else if (hasHeader) {
                    position -= 1;
                }
            }
            if (position >= 0 && position < moments.size()) {
                Moment moment = (Moment) moments.get(position);
                if (!TextUtils.isEmpty(moment.video)) {
                    if (moment.video.equals(playingVideoUrl)) {
                        playingVideoUrl = "";
                        videoMomentViewHolder.playButton.setVisibility(View.VISIBLE);
                        videoMomentViewHolder.videoImage.setVisibility(View.VISIBLE);
                        // Without the thumbnail map the preview falls back to the default image; a
                        // missing entry leaves whatever image the view already had.
                        if (hasThumbCache) {
                            if (getThumbnail(moment.video) != null) {
                                String thumbnailFile = getThumbnail(moment.video);
                                thumbnailFile = FileUtils.getTempDir()
                                        + thumbnailFile + ".jpg";
                                ImageManager.loadScaledImage((Activity) context,
                                        videoMomentViewHolder.videoImage, thumbnailFile,
                                        0, false, true);
                            }
                        } else {
                            ImageManager.loadPlaceholder(context,
                                    videoMomentViewHolder.videoImage, DrawableRes.default_image, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills each holder type; MomentViewHolder rows map the position to a moment index the same
     * way as the click handlers, while feed detail always shows moment 0.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MomentViewHolder) {
            MomentViewHolder viewHolder = (MomentViewHolder) holder;
            int idx = position;
            if (feedMode) {
                if (detailMode) {
                    idx = 0;
                } else {
                    if (hasHeader) {
                        idx -= 2;
                    } else {
                        idx -= 1;
                    }
                    if (hasAdRow && idx > 2) {
                        idx -= 1;
                    }
                }
            } else if (hasHeader) {
                idx -= 1;
            }
            // Header, premium and ad rows never reach here as moment holders, but a negative index
            // would otherwise throw in moments.get.
            if (idx < 0) {
                return;
            }
            Moment moment = (Moment) moments.get(idx);
            // The second argument is true when the author is the signed-in user; the item is made
            // once per author and then reused.
            if (avatarCache.get(moment.userId) == null) {
                DownloadItem downloadItem = new DownloadItem(moment.avatar,
                        moment.userId == app.userProfile.userId);
                avatarCache.put(moment.userId, downloadItem);
            }
            ImageManager.loadTaskWithListener((Activity) context, viewHolder.avatar,
                    (DownloadItem) avatarCache.get(moment.userId),
                    DrawableRes.mypage_profile_nophoto, 18, this);
            // Role 1 shows the role badge.
            viewHolder.roleIcon.setVisibility(moment.role == 1 ? View.VISIBLE : View.GONE);
            // An empty nickname falls back to a default name derived from the user id.
            String userName = TextUtils.isEmpty(moment.nickName) ?
                        UserProfile.defaultName(moment.userId) :
                        moment.nickName;
            viewHolder.nameText.setText(userName);
            viewHolder.timeText.setText(dateFormat.format(moment.createTimestamp));
            // Compound drawables are cleared for level 0 or an unknown level, because recycled
            // views may still carry another user's icon.
            if (moment.userLevel == 0) {
                viewHolder.nameText.setCompoundDrawables(null, null, null, null);
                viewHolder.nameText.setCompoundDrawablePadding(0);
            } else {
                int iconResId = LevelIconUtil.getLevelIcon(moment.userLevel);
                if (iconResId == 0) {
                    viewHolder.nameText.setCompoundDrawables(null, null, null, null);
                    viewHolder.nameText.setCompoundDrawablePadding(0);
                } else {
                    Drawable levelIcon = context.getResources().getDrawable(iconResId);
                    // setCompoundDrawables needs explicit bounds; the icon is drawn at three
                    // quarters size, e.g. 48x48 becomes 36x36.
                    levelIcon.setBounds(0, 0, levelIcon.getMinimumWidth() * 3 / 4,
                            levelIcon.getMinimumHeight() * 3 / 4);
                    viewHolder.nameText.setCompoundDrawables(null, null, levelIcon, null);
                    viewHolder.nameText.setCompoundDrawablePadding((int) context.getResources().getDimension(DimensionIds.moment_create_margin));
                }
            }
            // Signed out hides both controls; an author not followed and not the user gets the
            // follow text; otherwise the other icon is shown.
            if (app.userProfile.userId == -1) {
                viewHolder.deleteIcon.setVisibility(View.GONE);
                viewHolder.followStatusText.setVisibility(View.GONE);
            } else {
                if (!followedIds.contains(moment.userId) && moment.userId != app.userProfile.userId) {
                    viewHolder.deleteIcon.setVisibility(View.GONE);
                    viewHolder.followStatusText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                    viewHolder.followStatusText.setVisibility(View.GONE);
                }
            }
            // Only permission value 4 shows the permission icon.
            viewHolder.permissionIcon.setVisibility(
                    moment.permission == 4 ?
                            View.VISIBLE : View.GONE);
            if (viewHolder instanceof ImageMomentViewHolder) {
                ImageMomentViewHolder imageMomentViewHolder = (ImageMomentViewHolder) viewHolder;
                float ratio;
                // Passes the lower bound of each getSpanType bucket (1, 0.875, 0.65625) to the
                // pager adapter as the frame ratio.
                switch (imageMomentViewHolder.layoutType) {
                    case MOMENT_BIG_PIC:
                        ratio = 1f;
                        break;
                    case MOMENT_THREE_PIC:
                        ratio = 0.875f;
                        break;
                    case MOMENT_TWO_PIC:
                        ratio = 0.65625f;
                        break;
                    default:
                        ratio = 1f;
                        break;
                }
                // A new pager adapter per bind, so a recycled row never shows the previous
                // moment's images.
                MomentImagePagerAdapter adapter = new MomentImagePagerAdapter(context, ratio);
                adapter.setData(moment.images, moment.imageRatios);
                imageMomentViewHolder.pager.setAdapter(adapter);
                imageMomentViewHolder.pager.setCurrentItem(pagePositions.get(moment) == null ? 0 : (int) pagePositions.get(moment));
                if (moment.images.size() == 1) {
                    imageMomentViewHolder.dotView.setVisibility(View.GONE);
                } else {
                    imageMomentViewHolder.dotView.setVisibility(View.VISIBLE);
                    imageMomentViewHolder.dotView.setCount(moment.images.size());
                    imageMomentViewHolder.dotView.setPosition(pagePositions.get(moment) == null ? 0 : (int) pagePositions.get(moment));
                    // The listener captures this moment, so page changes are saved under it and
                    // the dots follow the pager.
                    imageMomentViewHolder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()  {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            pagePositions.put(moment, position);
                            imageMomentViewHolder.dotView.setPosition(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                }
            } else if (viewHolder instanceof VideoMomentViewHolder) {
                VideoMomentViewHolder videoMomentViewHolder = (VideoMomentViewHolder) viewHolder;
                ViewGroup.LayoutParams lp = videoMomentViewHolder.videoContainer.getLayoutParams();
                int screenWidth = NetworkUtils.getScreenWidth(context);
                // Height becomes width times the moment's ratio, replacing the constructor's
                // bucket height, e.g. 1080 * 0.5625 gives 607.
                lp.height = (int) (screenWidth * moment.ratio);
                videoMomentViewHolder.videoContainer.setLayoutParams(lp);
                // The row of the video being played keeps its preview and play button hidden
                // across rebinds.
                if (playingVideoUrl.equals(moment.video)) {
                    videoMomentViewHolder.playButton.setVisibility(View.GONE);
                    videoMomentViewHolder.videoImage.setVisibility(View.GONE);
                } else {
                    videoMomentViewHolder.playButton.setVisibility(View.VISIBLE);
                    videoMomentViewHolder.videoImage.setVisibility(View.VISIBLE);
                    if (hasThumbCache) {
                        // No cached name yet: show the placeholder and start extraction, which
                        // replaces the image when it finishes if the layout mode still matches.
                        if (getThumbnail(moment.video) == null) {
                            ImageManager.loadPlaceholder(context,
                                    videoMomentViewHolder.videoImage, DrawableRes.default_image, true);
                            loadVideoThumbnail(moment.video, videoMomentViewHolder.videoImage,
                                    layoutMode);
                        } else {
                            String thumbnailFile = getThumbnail(moment.video);
                            thumbnailFile = FileUtils.getTempDir()
                                    + thumbnailFile + ".jpg";
                            ImageManager.loadScaledImage((Activity) context,
                                    videoMomentViewHolder.videoImage, thumbnailFile,
                                    0, false, true);
                        }
                    } else {
                        ImageManager.loadPlaceholder(context,
                                videoMomentViewHolder.videoImage, DrawableRes.default_image, true);
                    }
                }
            }
            // Only the first occurrence of each "#tag" is linked, and tags absent from the text
            // are skipped; e.g. "leg day #run #run" with tag "run" links just the first one.
            if (moment.hashTags.size() == 0) {
                viewHolder.contentText.setText(moment.content);
            } else {
                SpannableString spannableString = new SpannableString(moment.content);
                for (String tag : moment.hashTags) {
                    String substitute = "#" + tag;
                    int startIdx = moment.content.indexOf(substitute);
                    if (startIdx != -1) {
                        spannableString.setSpan(new HashTagSpan(substitute), startIdx,
                                startIdx + substitute.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                viewHolder.contentText.setText(spannableString);
                // LinkMovementMethod lets the HashTagSpan ranges receive taps.
                viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // courseId -1 means no course is attached; otherwise the text shows course name and
            // count.
            if (moment.courseId == -1) {
                viewHolder.recordText.setVisibility(View.GONE);
            } else {
                viewHolder.recordText.setVisibility(View.VISIBLE);
                viewHolder.recordText.setText(context.getString(StringResourceIds.moment_program_text,
                        moment.courseName, String.valueOf(moment.courseCount)));
            }
            if (TextUtils.isEmpty(moment.posStr)) {
                viewHolder.locationLayout.setVisibility(View.GONE);
            } else {
                viewHolder.locationLayout.setVisibility(View.VISIBLE);
                viewHolder.locationText.setText(moment.posStr);
            }
            viewHolder.likeCountText.setText(String.valueOf(moment.likeCount));
            viewHolder.commentCountText.setText(String.valueOf(moment.commentCount));
            // Like icon reflects likedIds as it is at bind time.
            viewHolder.likeIcon.setImageResource(likedIds.contains(moment.serverId) ?
                    DrawableRes.sns_good_on : DrawableRes.sns_good_off);
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            int idx = position;
            // Same offset as CommentViewHolder.onClick: moment row, and ad row when ads are on.
            if (hasAdRow) {
                idx = position - 2;
            } else {
                idx = position - 1;
            }
            Comment comment = (Comment) comments.get(idx);
            if (avatarCache.get(comment.userId) == null) {
                DownloadItem item = new DownloadItem(comment.avatar,
                        comment.userId == app.userProfile.userId);
                avatarCache.put(comment.userId, item);
            }
            ImageManager.loadTaskWithListener((Activity) context, commentViewHolder.avatar,
                    (DownloadItem) avatarCache.get(comment.userId),
                    DrawableRes.mypage_profile_nophoto, 18, this);
            commentViewHolder.roleIcon.setVisibility(
                    comment.role == 1 ? View.VISIBLE : View.GONE);
            String name = TextUtils.isEmpty(comment.nickName) ?
                    UserProfile.defaultName(comment.userId) : comment.nickName;
            name += " ";
            // replyId 0 and -1 both mean the comment replies to no one; otherwise "@name " is
            // inserted, with the same default-name fallback.
            String subName = (comment.replyId != 0 && comment.replyId != -1) ?
                    "@" + (TextUtils.isEmpty(comment.replyName) ?
                            UserProfile.defaultName(comment.replyId) :
                            comment.replyName) + " " :
                    "";
            String content = comment.content;
            // Text reads name, optional reply target, then content; e.g. name "A " and reply "@B "
            // make the bold black range 0 to 2 and the primary range 2 to 5.
            SpannableString spannableString = new SpannableString(name + subName + content);
            spannableString.setSpan(boldSpan, 0, name.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(blackSpan, 0, name.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            if (!TextUtils.isEmpty(subName)) {
                spannableString.setSpan(primarySpan, name.length(),
                        name.length() + subName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            commentViewHolder.contentText.setText(spannableString);
            commentViewHolder.timeText.setText(dateFormat.format(comment.createTimestamp));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.spaceView.setVisibility(View.VISIBLE);
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            ViewGroup.LayoutParams lp = emptyViewHolder.nullImage.getLayoutParams();
            // Square placeholder image one sixth of the screen width, e.g. 180 px on a 1080 px
            // screen.
            lp.width = lp.height = NetworkUtils.getScreenWidth(context) / 6;
            emptyViewHolder.nullImage.setLayoutParams(lp);
        } else if (holder instanceof CompleteListViewHolder) {
            CompleteListViewHolder completeListViewHolder = (CompleteListViewHolder) holder;
            completeListViewHolder.completeAdapter.setItems(completeList);
            // The strip's footer, and with it the strip's load-more trigger, is shown only while
            // hasComplete is true.
            completeListViewHolder.completeAdapter.setFooterShown(hasComplete);
            completeListViewHolder.completeAdapter.notifyDataSetChanged();
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // The adapter keeps one live AdView. The first ad row bound issues the request. When a
            // different holder's view is bound later, the old view is destroyed and this one is
            // adopted and loaded.
            if (adView == null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adViewHolder.adView.loadAd(adRequest);
                adView = adViewHolder.adView;
            } else if (adView != adViewHolder.adView) {
                adView.destroy();
                adView = adViewHolder.adView;
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Maps each view type to a layout and holder; image types share one layout, and the two ad
     * types share one layout but differ in ad size.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == MOMENT_CATEGORY) {
            itemView = inflater.inflate(LayoutRes.item_moment, parent, false);
            result = new MomentViewHolder(itemView);
        } else if (viewType == MOMENT_COMMENT) {
            itemView = inflater.inflate(LayoutRes.item_comment, parent, false);
            result = new CommentViewHolder(itemView);
        } else if (viewType == MOMENT_FOOTER) {
            itemView = inflater.inflate(LayoutRes.item_load_footer, parent, false);
            result = new FooterViewHolder(itemView);
        } else if (viewType == MOMENT_NULL) {
            itemView = inflater.inflate(LayoutRes.item_moment_null, parent, false);
            result = new EmptyViewHolder(itemView);
        } else if (viewType == MOMENT_BIG_PIC || viewType == MOMENT_THREE_PIC ||
                    viewType == MOMENT_TWO_PIC) {
            itemView = inflater.inflate(LayoutRes.item_moment_images, parent, false);
            result = new ImageMomentViewHolder(itemView, viewType);
        } else if (viewType == MOMENT_BIG_VIDEO || viewType == MOMENT_THREE_VIDEO) {
            itemView = inflater.inflate(LayoutRes.item_moment_video, parent, false);
            result = new VideoMomentViewHolder(itemView, viewType);
        } else if (viewType == MOMENT_FAVORITE) {
            itemView = inflater.inflate(LayoutRes.item_complete_list, parent, false);
            result = new CompleteListViewHolder(itemView);
        } else if (viewType == MOMENT_AD) {
            itemView = inflater.inflate(LayoutRes.item_ad, parent, false);
            result = new AdViewHolder(itemView, true);
        } else if (viewType == MOMENT_AD_LARGE) {
            itemView = inflater.inflate(LayoutRes.item_ad, parent, false);
            result = new AdViewHolder(itemView, false);
        } else if (viewType == MOMENT_PREMIUM) {
            itemView = inflater.inflate(LayoutRes.item_premium_header_new, parent, false);
            result = new PremiumViewHolder(itemView);
        } else {
            itemView = inflater.inflate(LayoutRes.item_moment_video, parent, false);
            result = new VideoMomentViewHolder(itemView, viewType);
        }
        return result;
    }

    /**
     * Called from the favourites strip when its footer becomes visible.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * onFollowClicked is reached from both the follow text and the icon shown for followed authors
     * and own posts.
     */
    public interface OnMomentActionListener {
        void onLikeToggled(Moment moment, int type);
        void onFollowClicked(Moment moment);
    }

    /**
     * Receives the author of a tapped comment, never the signed-in user.
     */
    public interface OnCommentClickListener {
        void onCommentClicked(long userId, String userName);
    }
}
