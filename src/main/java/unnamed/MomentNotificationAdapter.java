/*
 * Feeds a RecyclerView with notice rows, plus one trailing footer row when showFooter is set. Each
 * bind highlights the row by comparing the notice id with lastSeenTime. It loads a per-user cached
 * avatar and builds the message text with the name styled. It then shows a photo, a video
 * thumbnail or a placeholder. Video thumbnails come from a map passed to setThumbnailPaths; until
 * then only placeholders appear, and afterwards a missing entry queues a background job that saves
 * a frame as JPEG, records it in the database, and adds it to the map on the UI thread before
 * refreshing. Image-load callbacks and those jobs both refresh the whole list, and taps on a row
 * or avatar start detail activities.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.ui.MomentDetailActivity;
import jp.velberia.fitness.fitness.ui.UserDetailActivity;

public class MomentNotificationAdapter extends RecyclerView.Adapter implements ImageManager.RefreshListener
{
    /**
     * Must be an Activity: binding, the thumbnail job and the click handlers cast it, so another
     * Context type throws ClassCastException.
     */
    public Context             			context;
    public BaseApplication           		app;
    /**
     * setItems swaps this reference without notifying, so the caller must refresh the adapter
     * afterwards.
     */
    public ArrayList<NoticeItem>                items;
    /**
     * When true, one extra row exists at index items.size(), typed 1 and bound as the footer.
     */
    public boolean                          showFooter = false;
    /**
     * Used only from onBindViewHolder, so a single instance is shared by all rows; it formats
     * year/month/day and 24-hour time in the default locale.
     */
    public SimpleDateFormat                dateFormat;
    /**
     * Maps a video URL to a file stem; the file read or written is getRootDir() + stem + ".jpg".
     * Background jobs only touch it through runOnUiThread.
     */
    public HashMap<String, String>         thumbnailPaths;
    /**
     * Long.MAX_VALUE means no notice id can exceed it, so no row is highlighted until
     * setLastSeenTime is called.
     */
    public long                             lastSeenTime = Long.MAX_VALUE;

    public LongSparseArray<DownloadItem>    avatarCache;    //同じアイコン画像をダウンロードしないようにキャッシュ
    /**
     * Stays false until setThumbnailPaths runs; while false, video rows show the placeholder and
     * no thumbnail job is queued.
     */
    public boolean                          thumbnailsReady = false;
    /**
     * Three permits, fair ordering: at most three queued jobs read remote media and encode frames
     * at the same time, served in arrival order.
     */
    public Semaphore    					thumbnailSemaphore = new Semaphore(3, true);

    /**
     * Both spans are single instances set on every row's SpannableString, not new objects per
     * bind.
     */
    public StyleSpan                       boldSpan;
    public ForegroundColorSpan              colorSpan;

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public boolean isShowFooter()
    {
        return showFooter;
    }

    /**
     * Any finished image load refreshes every row, whatever filePath is.
     */
    @Override
    public void onImageRefreshed(String filePath)
    {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the footer position gets type 1; onCreateViewHolder inflates the footer layout for
        // any type other than 0.
        return showFooter && position == items.size() ? 1 : 0;
    }

    @Override
    public int getItemCount()
    {
        // With 10 notices and the footer on, this gives 11; with the footer off, 10.
        return showFooter ? items.size() + 1 : items.size();
    }

    public final String getDisplayText(NoticeItem noticeItem) {
        // A null or empty nickName falls back to a name derived from userId, so the span length
        // below is never taken from an empty nickname.
        return TextUtils.isEmpty(noticeItem.nickName) ? UserProfile.defaultName(noticeItem.userId) : noticeItem.nickName;
    }

    /**
     * Static, so stems stay unique across all adapter instances in the process, not just this one.
     */
    private static long lastThumbnailStamp;

    /**
     * Two calls in the same millisecond 5000 give 5000, then max(5000, 5001) = 5001; synchronized
     * so parallel jobs cannot read the same previous value.
     */
    private static synchronized long nextThumbnailStamp() {
        lastThumbnailStamp = Math.max(System.currentTimeMillis(), lastThumbnailStamp + 1);
        return lastThumbnailStamp;
    }

    /**
     * Returns with no work when offline; otherwise queues a job on the shared executor. Each call
     * queues its own job, so repeat calls for one URL before its map entry lands each write a
     * separate file.
     */
    public final void loadVideoThumbnail(final String videoPath)
    {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Set only after a permit is held, so the finally block never releases a permit
                // this job did not take, e.g. when acquire is interrupted.
                boolean acquired = false;
                try {
                    Logger.debug("MomentNotificationAdapter", "Handle video url: " + videoPath);
                    thumbnailSemaphore.acquire();
                    acquired = true;
                    // Passes the URL with an empty header map, so the frame is read from the
                    // remote media rather than a local file.
                    retriever.setDataSource(videoPath, new HashMap<String, String>());
                    Bitmap frame = retriever.getFrameAtTime();
                    // No frame means nothing is written and no map entry is made, so a later bind
                    // of that row queues the job again.
                    if(frame != null)
                    {
                        // The file stem is the current millisecond count, moved forward when
                        // needed so each stem is unique, e.g. 12345 gives 12345.jpg under the
                        // root dir. This stem is what gets mapped and saved for videoPath.
                        final String tempName = String.valueOf(nextThumbnailStamp());
                        Logger.debug("MomentNotificationAdapter", "Temp thumbnail file name: " + tempName);
                        File thumbnail = new File(FileUtils.getRootDir() + tempName + ".jpg");
                        // Creates the root directory on first use; the early return still runs the
                        // finally block, releasing the retriever and the permit.
                        if(!thumbnail.getParentFile().exists() && !thumbnail.getParentFile().mkdirs())
                        {
                            Logger.error("MomentNotificationAdapter", "File mkdirs failed.");
                            return;
                        }

                        // createNewFile fails when the file already exists, so a leftover file
                        // with this stem is deleted first.
                        if(thumbnail.exists())
                        {
                            FileUtils.deleteIfInRoot(thumbnail.getPath());
                        }

                        if(!thumbnail.createNewFile())
                        {
                            Logger.error("MomentNotificationAdapter", "File create failed.");
                            return;
                        }

                        // The stream is closed in finally even if compress or flush throws;
                        // quality is 80 on the 0–100 JPEG scale.
                        FileOutputStream imageOut = new FileOutputStream(thumbnail);
                        boolean compressed;
                        try {
                            compressed = frame.compress(Bitmap.CompressFormat.JPEG, 80, imageOut);
                            imageOut.flush();
                        } finally {
                            imageOut.close();
                        }
                        // Only a successful encode is recorded in the database and the map.
                        if(compressed)
                        {
                            // If the database save fails the new file is deleted, so no file stays
                            // on disk without a record.
                            if(!DatabaseManager.getInstance(context).saveVideoThumbnail(videoPath, tempName)) {
                                FileUtils.deleteIfInRoot(thumbnail.getAbsolutePath());
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        thumbnailPaths.put(videoPath, tempName);
                                    }
                                });
                                // Posted after the map update, so the UI thread runs the put
                                // before this refresh; the refresh is skipped for a finishing or
                                // destroyed Activity, while the put is still queued.
                                Activity activity = (Activity) context;
                                if(!activity.isFinishing() && !activity.isDestroyed()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs on every path, including early returns, so the retriever is always
                        // released.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (acquired) {
                        thumbnailSemaphore.release();
                    }
                }
            }
        });
    }

    /**********************************************************
     * Public API
     */
    public MomentNotificationAdapter(Context context)
    {
        this.context = context;
        // The application object must be a BaseApplication, or this cast throws.
        this.app = (BaseApplication) context.getApplicationContext();
        items = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        thumbnailPaths = new HashMap<>();
        avatarCache = new LongSparseArray<>();
        boldSpan = new StyleSpan(Typeface.BOLD);
        colorSpan = new ForegroundColorSpan(this.context.getResources().getColor(ColorRes.black));
    }

    public void setItems(ArrayList<NoticeItem> items) {
        this.items = items;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public void setShowFooter(boolean show)
    {
        showFooter = show;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(holder instanceof NotificationViewHolder)
        {
            NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
            // Never the footer index here, because that position is bound with a FooterViewHolder.
            NoticeItem noticeItem = items.get(position);
            // Highlights only notices newer than the last seen notice id held in lastSeenTime.
            viewHolder.notificationLayout.setBackgroundColor(context.getResources().getColor(noticeItem.id > lastSeenTime ? ColorRes.moment_notification : ColorRes.transparent));
            // One DownloadItem per userId, created on the first bind of that user and reused
            // afterwards; its flag is true when the notice's userId equals app.userProfile.userId.
            if (avatarCache.get(noticeItem.userId) == null) {
                DownloadItem item = new DownloadItem(noticeItem.avatar, noticeItem.userId == app.userProfile.userId);
                avatarCache.put(noticeItem.userId, item);
            }
            ImageManager.loadTaskWithListener((Activity) context, viewHolder.userProfile, avatarCache.get(noticeItem.userId), DrawableRes.mypage_profile_nophoto, 18, this);
            // createdTime goes through DateFormat.format(Object), which accepts a Date or a
            // millisecond Number.
            viewHolder.timeText.setText(dateFormat.format(noticeItem.createdTime));

            // Both branches set visibility because recycled holders keep the previous row's state;
            // only role 1 shows the badge.
            if (noticeItem.role == 1) {
                viewHolder.userRole.setVisibility(View.VISIBLE);
            } else {
                viewHolder.userRole.setVisibility(View.GONE);
            }

            //写真サムネイル
            if (TextUtils.isEmpty(noticeItem.photoUrl)) {
                //写真サムネイルが存在しない場合
                viewHolder.urlImage.setVisibility(View.GONE);
            } else {
                // A non-empty photoUrl always makes the image visible, because a recycled holder
                // may have hidden it.
                viewHolder.urlImage.setVisibility(View.VISIBLE);
                // For photo items, photoUrl goes straight to ImageManager. Video items go through
                // the thumbnail map below.
                if (noticeItem.hasPhoto) {
                    DownloadItem item = new DownloadItem(noticeItem.photoUrl, noticeItem.userId == app.userProfile.userId);
                    ImageManager.loadTaskWithListener((Activity) context, viewHolder.urlImage, item, DrawableRes.default_image, 1, this);
                } else {
                    if (thumbnailsReady) {
                        //ASのThumnail読み込み完了まで待つ
                        if (thumbnailPaths.get(noticeItem.photoUrl) == null) {
                            //まだ生成されてないの場合
                            loadVideoThumbnail(noticeItem.photoUrl);
                        } else {
                            //DISK CACHEから表示(なければロード)
                            ImageManager.loadScaledImage((Activity) context,
                                    viewHolder.urlImage,
                                    FileUtils.getRootDir() + thumbnailPaths.get(noticeItem.photoUrl) + ".jpg",
                                    DrawableRes.default_image, false, true);
                        }
                    } else {
                        //Defaultの画像のみ表示
                        ImageManager.loadPlaceholder(context, viewHolder.urlImage, DrawableRes.default_image, true);
                    }
                }
            }

            // Computed before the switch because its length bounds the spans in every styled case.
            String userName = getDisplayText(noticeItem);
            SpannableString spannableString;
            // In types 0 to 3, the bold and color spans cover only the first userName.length()
            // characters. This relies on each format string starting with the name. Types 2 and 3
            // also fill in the notice content, and unknown types show empty text.
            switch (noticeItem.type) {
                case 0:
                    spannableString = new SpannableString(context.getString(StringResourceIds.moment_notification_0, userName));
                    spannableString.setSpan(boldSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    spannableString = new SpannableString(context.getString(StringResourceIds.moment_notification_1, userName));
                    spannableString.setSpan(boldSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 2:
                    // Types 2 and 3 pass two format arguments, the name followed by content; types
                    // 0 and 1 pass only the name.
                    spannableString = new SpannableString(context.getString(StringResourceIds.moment_notification_2, userName, noticeItem.content));
                    spannableString.setSpan(boldSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 3:
                    spannableString = new SpannableString(context.getString(StringResourceIds.moment_notification_3, userName, noticeItem.content));
                    spannableString.setSpan(boldSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(colorSpan, 0, userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                default:
                    // An unknown type leaves the row without message text, while the avatar, time
                    // and image are still bound.
                    spannableString = new SpannableString("");
                    break;
            }

            viewHolder.notificationText.setText(spannableString);
        }
        else if(holder instanceof FooterViewHolder)
        {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The spacer inside the footer is made visible each time the footer row is bound.
            viewHolder.footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return viewType == 0 ?
                new NotificationViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_moment_notification, parent, false)) :
                new FooterViewHolder(LayoutInflater.from(context).inflate(LayoutRes.item_load_footer, parent, false));
    }

    public void setThumbnailPaths(HashMap<String, String> paths)
    {
        // The adapter keeps and later writes into the passed map itself. It does not refresh, so
        // the caller must notify for placeholder rows to load thumbnails.
        thumbnailPaths = paths;
        thumbnailsReady = true;
    }

    /*********************************************
     * Local Class
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout        notificationLayout;
        public ImageView             userProfile;
        public ImageView             userRole;
        public TextView              notificationText;
        public TextView              timeText;
        public ImageView             urlImage;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            notificationLayout = (RelativeLayout) itemView.findViewById(ViewIds.notification_layout);
            userProfile = (ImageView) itemView.findViewById(ViewIds.user_profile);
            userRole = (ImageView) itemView.findViewById(ViewIds.user_role);
            notificationText = (TextView) itemView.findViewById(ViewIds.notification_text);
            timeText = (TextView) itemView.findViewById(ViewIds.time_text);
            urlImage = (ImageView) itemView.findViewById(ViewIds.url_image);

            // Only the whole row and the avatar get this listener; onClick tells them apart by
            // view id.
            notificationLayout.setOnClickListener(this);
            userProfile.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == ViewIds.notification_layout) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative while the row is not placed in the adapter, such
                // as during removal; such clicks are ignored.
                if (position >= 0) {
                    NoticeItem noticeItem = items.get(position);
                    // A topicId of -1 opens nothing; any other value is passed as a long extra
                    // under "str_id".
                    if (noticeItem.topicId != -1L) {
                        Intent intent = new Intent(context, MomentDetailActivity.class);
                        intent.putExtra("str_id", noticeItem.topicId);
                        context.startActivity(intent);
                    }
                }
            } else if (id == ViewIds.user_profile) {
                int position = getAdapterPosition();
                if (position >= 0) {
                    NoticeItem noticeItem = items.get(position);
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // Same extra key as the row tap, here carrying the notice's userId instead.
                    intent.putExtra("str_id", noticeItem.userId);
                    context.startActivity(intent);
                }
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public View                footerView;

        public FooterViewHolder(View itemView)
        {
            super(itemView);
            // footerView is the child with id space, not the inflated root.
            footerView = itemView.findViewById(ViewIds.space);
        }
    }
}
