/*
 * Plays a looping slow-motion video for one ActionItem of a list, with its name, a position
 * counter and parsed detail rows, plus previous/next and orientation buttons and background music
 * driven by BGMService intents. Portrait renders through a SurfaceView and keeps the controls card
 * shown; landscape uses a TextureView and slides the card away after two idle seconds. setItems or
 * bindCurrent registers the surface callback, and playback starts once the surface exists. A
 * missing video is downloaded on a background executor and replayed through the handler only if
 * still current; the MediaPlayer can also be borrowed from another owner.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fmultimedia.BGMService;

public class SlowMotionView extends RelativeLayout implements View.OnClickListener, TextureView.SurfaceTextureListener, Animation.AnimationListener, SurfaceHolder.Callback {

    private Context context;
    private int index = 0;
    private ArrayList<ActionItem> items = new ArrayList<>();
    private PlayHandler handler;
    private ArrayList<View> detailViews = new ArrayList<>();
    private View loadView;
    private ImageButton expandButton;
    private TextView actionText;
    private TextView numberText;
    private LinearLayout detailLayout;
    private CardView cardView;
    /**
     * Action ids whose download is in flight; playItem refuses to play or re-download an id listed
     * here, and the download thread removes it when done.
     */
    private final ArrayList<Long> loadingIds = new ArrayList<>();

    private Animation showAnimation;
    private Animation hideAnimation;

    private boolean portrait = false;
    private boolean animating = false;
    private boolean visible = true;
    /**
     * True before first playback and after resetPlayer or stopPlayback; startPlayback uses it to
     * choose between loading the current item and merely resuming the prepared player.
     */
    private boolean stopped = true;
    /**
     * Set once this view's own MediaPlayer has been released; from then on playItem does nothing
     * unless a borrowed player is in use, and the surface callbacks stop detaching the player.
     */
    private boolean needsRelease = false;
    private boolean borrowPlayer = false;
    private boolean surfaceReady = false;

    /**
     * Counts pending hide messages: each delayHide adds one and each delivered message subtracts
     * one, so only the latest request hides the card. E.g. calls at 0 s and 1.5 s raise it to 2;
     * the message at 2 s drops it to 1 and nothing happens; the one at 3.5 s drops it to 0 and the
     * card slides out.
     */
    private int hideCountdown = 0;
    private static final int HIDE_LAYOUT_MESSAGE = 0;
    private static final int PLAY_ITEM_MESSAGE = 1;
    private Surface surface;
    private SurfaceView surfaceView;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;

    public SlowMotionView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The order matters: the handler must exist before inflateViews, whose landscape branch calls
     * delayHide, and portrait must be known before inflateViews picks the SurfaceView or
     * TextureView.
     */
    private void init(Context context) {
        // initialize the handler
        handler = new PlayHandler(this);
        // set the context
        this.context = context;
        // initialize the portrait status
        setScreenStatus(context);
        // initialize the media player
        mediaPlayer = new MediaPlayer();
        // inflate views
        inflateViews();
    }

    /**
     * Registers the surface callback for the current orientation and refreshes name, counter and
     * details for the existing index without changing the list; items must be non-empty with index
     * in range, otherwise get throws.
     */
    public void bindCurrent() {
        if (portrait) {
            surfaceView.getHolder().addCallback(this);
        } else {
            textureView.setSurfaceTextureListener(this);
        }

        // set the action text
        actionText.setText(items.get(index).name);

        // set the index
        updateNumber(index);

        // set the details
        updateDetails(parseDetails(items.get(index).descJson));
    }

    public void inflateViews() {
        View slowMotionLayout = LayoutInflater.from(context).inflate(LayoutRes.fplayer_slow_motion, null);
        expandButton = (ImageButton) slowMotionLayout.findViewById(ViewIds.slow_expansion);
        // check whether this is a tv device
        if (((BaseApplication) context.getApplicationContext()).isTv()) {
            expandButton.setVisibility(GONE);
        }
        ImageButton preButton = (ImageButton) slowMotionLayout.findViewById(ViewIds.slow_pre);
        ImageButton backButton = (ImageButton) slowMotionLayout.findViewById(ViewIds.slow_back);
        numberText = (TextView) slowMotionLayout.findViewById(ViewIds.slow_number);
        detailLayout = (LinearLayout) slowMotionLayout.findViewById(ViewIds.slow_detail_layout);
        actionText = (TextView) slowMotionLayout.findViewById(ViewIds.slow_action);
        cardView = (CardView) slowMotionLayout.findViewById(ViewIds.card_view);

        // Portrait keeps the card permanently visible, while landscape schedules the first
        // auto-hide right away.
        if (portrait) {
            visible = true;
            surfaceView = (SurfaceView) slowMotionLayout.findViewById(ViewIds.slow_surface_view);
        } else {
            delayHide();
            textureView = (TextureView) slowMotionLayout.findViewById(ViewIds.slow_texture_view);
        }

        loadView = slowMotionLayout.findViewById(ViewIds.slow_motion_load_view);

        FrameLayout portraitLayout = (FrameLayout) slowMotionLayout.findViewById(ViewIds.portrait_layout);
        if (portrait && portraitLayout != null) {
            int screenWidth = NetworkUtils.getScreenWidth(context);
            ViewGroup.LayoutParams layoutParams = portraitLayout.getLayoutParams();
            // Forces the video area to a 16:9 box spanning the screen width, e.g. a 1080 px wide
            // screen gives 1080 * 9 / 16 = 607 px high after integer division.
            layoutParams.height = screenWidth * 9 / 16;
            portraitLayout.setLayoutParams(layoutParams);
        }

        expandButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        RelativeLayout root = (RelativeLayout) slowMotionLayout.findViewById(ViewIds.slow_motion_layout);
        root.setOnClickListener(this);

        // Slides the card up from one own height below its place into place; hideAnimation does
        // the reverse, each over 300 ms, and onAnimationEnd applies the final visibility for both.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,1, Animation.RELATIVE_TO_SELF,0);
        showAnimation.setDuration(300);
        showAnimation.setAnimationListener(this);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,1);
        hideAnimation.setDuration(300);
        hideAnimation.setAnimationListener(this);

        // Clearing existing children means inflating again replaces the layout instead of stacking
        // a second copy.
        removeAllViews();
        addView(slowMotionLayout);
    }

    public void delayHide() {
        ++hideCountdown;
        handler.sendEmptyMessageDelayed(HIDE_LAYOUT_MESSAGE, 2000);
    }

    public void show() {
        cardView.setVisibility(VISIBLE);
        visible = true;
        delayHide();
    }

    private void animateVisible(boolean show) {
        // The XOR lets a slide start only when the requested state differs from the current one,
        // and a running slide blocks a new one; visible is updated at the start so onAnimationEnd
        // knows which end state to apply.
        if (visible ^ show) {
            if (!animating) {
                animating = true;
                visible = show;
                cardView.startAnimation(show ? showAnimation : hideAnimation);
            }
        }
    }

    public void hideExpandButton() {
        expandButton.setVisibility(GONE);
    }

    public void navigate(boolean forward, boolean showViews) {
        // showViews makes the card visible immediately without the slide, and in landscape the
        // hide timer is restarted so the card stays for two more seconds.
        if (showViews) {
            visible = true;
            cardView.setVisibility(VISIBLE);
        }
        if (!portrait) {
            delayHide();
        }
        skip(forward);
    }

    public boolean hasVideoAt(int index) {
        return index >= 0 && index < items.size() && !TextUtils.isEmpty(items.get(index).videoSlowMotion);
    }

    public void setBorrowPlayer(boolean borrow) {
        this.borrowPlayer = borrow;
    }

    /**
     * Reached from the surface callbacks: when stopped it loads the current item and starts music;
     * otherwise the player already holds its data, so it only hides the loading view and starts it
     * if paused. An empty list does nothing.
     */
    private void startPlayback() {
        if (items.size() == 0) {
            return;
        }
        if (stopped) {
            stopped = false;
            playItem(items.get(index));

            // bgm
            startBgm();
        } else {
            loadView.setVisibility(GONE);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    public void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            stopped = false;
            mediaPlayer.pause();
        }
    }

    /**
     * A stopped player has no prepared data, so only a paused one is restarted.
     */
    public void resumePlayback() {
        if (!mediaPlayer.isPlaying() && !stopped) {
            mediaPlayer.start();
        }
    }

    /**
     * Final teardown: needsRelease is set before release so playItem and the surface callbacks
     * stop touching this player, then the reference is nulled; hasPlayer becomes false, and
     * methods that call mediaPlayer directly must not be used afterwards.
     */
    public void stopPlayback() {
        // stop the operation, so it can not use any more
        needsRelease = true;

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        mediaPlayer.release();

        // stop bgm
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("bgm_stop", true);
        context.startService(intent);

        mediaPlayer = null;
        stopped = true;
    }

    private void startBgm() {
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("bgm_id", StringIds.slow_bgm);
        // Maps the stored volume to a 0..1 float by taking it modulo 256 and dividing by 255, e.g.
        // 128 gives 128 / 255 ≈ 0.50 and 255 gives 1.0.
        intent.putExtra("bgm_volume", (float)(UserPreferences.getInstance(context).getSoundVolume() % 256) / 255f);
        context.startService(intent);
    }

    public void resumeBgm() {
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("bgm_resume", true);
        context.startService(intent);
    }

    public void pauseBgm() {
        Intent intent = new Intent(context, BGMService.class);
        intent.putExtra("bgm_pause", true);
        context.startService(intent);
    }

    public void setScreenStatus(Context context) {
        // Any orientation other than portrait, including undefined or square, counts as landscape.
        portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Keeps the caller's list by reference and registers the surface callback, which is what later
     * triggers startPlayback; index must be valid for the new list or get throws.
     */
    public void setItems(int index, ArrayList<ActionItem> items) {

        if (portrait) {
            surfaceView.getHolder().addCallback(this);
        } else {
            textureView.setSurfaceTextureListener(this);
        }

        this.index = index;
        this.items = items;

        // set the action text
        actionText.setText(items.get(index).name);

        // set the index
        updateNumber(this.index);

        // set the details
        updateDetails(parseDetails(this.items.get(this.index).descJson));
    }

    public void setIndex(int index) {
        // An out-of-range index is ignored; unlike skip this neither resets the player nor starts
        // the new item's video.
        if (index >= 0 && index < items.size()) {
            this.index = index;

            // set the action text
            actionText.setText(items.get(index).name);

            // set the index
            updateNumber(this.index);

            // set the details
            updateDetails(parseDetails(this.items.get(this.index).descJson));
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * stop followed by reset returns the player to its idle state, and stopped makes the next
     * startPlayback reload the current item.
     */
    public void resetPlayer() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        stopped = true;
    }

    /**
     * Works only in borrow mode: releases this view's own player once, using needsRelease to mark
     * that done, then adopts the given one. If onSurfaceTextureAvailable has already stored a
     * Surface, the player is bound to it and the current item and music start; otherwise
     * onSurfaceTextureAvailable finishes the hand-over later.
     */
    public void setPlayer(MediaPlayer player) {
        if (!borrowPlayer) {
            return;
        }
        if (!needsRelease) {
            needsRelease = true;
            mediaPlayer.release();
        }
        mediaPlayer = player;
        if (surface == null) {
            return;
        }
        surfaceReady = true;
        mediaPlayer.setSurface(surface);
        playItem(items.get(index));
        startBgm();
    }

    /**
     * Hands the player back in the idle state; this view still keeps its own reference to it.
     */
    public MediaPlayer takePlayer() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        return mediaPlayer;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean hasPlayer() {
        return mediaPlayer != null;
    }

    /**
     * Synchronized because it is reached from UI callbacks and from the handler after a download.
     * Checks run in order: a released own player does nothing; no video URL or no player shows the
     * loading view; a local file not being downloaded is played; otherwise a download starts if
     * the network is up and the id is not already loading.
     */
    private synchronized void playItem(final ActionItem item) {

        if (needsRelease && !borrowPlayer) {
            return;
        }

        if (TextUtils.isEmpty(item.videoSlowMotion) || mediaPlayer == null) {
            loadView.setVisibility(VISIBLE);
            return;
        }

        final String path = FileUtils.getVideoDir() + item.getFileName();
        // An id still in loadingIds means its file may be only partly written, so it is not played
        // even if the path exists.
        if (FileUtils.fileExists(path) && !loadingIds.contains(item.actionId)) {
            // A borrowed player without a bound surface could not render, so playing waits until
            // setPlayer or the handler finds surfaceReady true.
            if (borrowPlayer && !surfaceReady) {
                return;
            }
            loadView.setVisibility(GONE);

            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                // MediaPlayer accepts a data source only in the idle state, so reset must come
                // first; prepare is synchronous and blocks this thread until the file is ready.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // If deleteIfInRoot removes the file, the next playItem for this item takes the
                // download branch instead of failing on the same file.
                loadView.setVisibility(VISIBLE);
                FileUtils.deleteIfInRoot(path);
            } catch (IllegalStateException e) {
                // An illegal state means the player could not accept these calls at that moment;
                // it is only logged and the loading view stays hidden.
                e.printStackTrace();
                Logger.error("SlowMotionView", "Slow motion play exception!");
            }
        } else {
            // if there is no network, do not download video to play
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            // if loading this item, don't reload again
            if (!tryAddLoadingId(item.actionId)) {
                return;
            }
            loadView.setVisibility(VISIBLE);
            // load the video
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // load the new video
                    Logger.info("SlowMotionView", "Start to download slow motion video: " + item.videoSlowMotion);
                    // The download runs on the executor thread, so the result is posted to the
                    // handler, created on the thread that built the view, rather than touching
                    // views here.
                    boolean success = VideoDownloader.getInstance(context).download(item.videoSlowMotion, item.getFileName());
                    if (success) {
                        // The id is removed before posting so the handler's playItem passes the
                        // loadingIds check and plays the new file.
                        removeLoadingId(item.actionId);
                        // the current item is the same one, then rendering
                        // play the item; the handler checks it is still the current one
                        Message message = Message.obtain();
                        message.what = PLAY_ITEM_MESSAGE;
                        message.obj = item;
                        handler.sendMessage(message);
                    } else {
                        Logger.warn("SlowMotionView", "Download slow motion video failed: " + item.getFileName());
                        // Removing the id on failure lets a later visit to this item try the
                        // download again.
                        removeLoadingId(item.actionId);
                    }
                }
            });
        }
    }

    public void resetMediaPlayer() {
        mediaPlayer.reset();
    }

    private void updateNumber(int index) {
        // The counter is 1-based, e.g. index 0 in a list of 5 passes "1" and "5" to the format
        // string.
        numberText.setText(context.getString(StringResourceIds.slow_motion_index, String.valueOf(index + 1), String.valueOf(this.items.size())));
    }

    private void updateDetails(ArrayList<SlowMotionDetail> details) {
        // The previous item's rows are removed first so detail rows do not pile up when switching
        // items.
        if (detailViews.size() != 0) {
            for (View detailView : detailViews) {
                detailLayout.removeView(detailView);
            }
            detailViews.clear();
        }
        for (SlowMotionDetail detail : details) {
            // only details of type 1 get a view
            if (detail.type == 1) {
                View detailView = LayoutInflater.from(context).inflate(LayoutRes.fplayer_slow_motion_detail, null);
                TextView titleText = (TextView) detailView.findViewById(ViewIds.slow_title);
                TextView detailText = (TextView) detailView.findViewById(ViewIds.slow_detail);
                titleText.setText(detail.title);
                detailText.setText(detail.text);
                detailLayout.addView(detailView);
                detailViews.add(detailView);
            }
        }
    }

    /**
     * Expects a JSON array of objects with title, text and type; when parsing yields null the list
     * stays empty and no detail rows are shown.
     */
    private ArrayList<SlowMotionDetail> parseDetails(String details) {
        ArrayList<SlowMotionDetail> result = new ArrayList<>();
        JsonArray jarray = JsonParser.parseArray(details);
        if (jarray != null) {
            for (int i = 0; i != jarray.size(); ++i) {
                JsonObjectWrapper joi = jarray.getObject(i);
                SlowMotionDetail detail = new SlowMotionDetail();
                detail.title = joi.getString("title");
                detail.text = joi.getString("text");
                detail.setType(joi.getString("type"));
                result.add(detail);
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // portrait flips at once and the activity is asked for the other orientation; the
        // SurfaceView or TextureView choice made in inflateViews stays until views are inflated
        // again.
        if (v.getId() == ViewIds.slow_expansion) {
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                if (portrait) {
                    portrait = false;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    portrait = true;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        } else if (v.getId() == ViewIds.slow_pre) {
            navigate(false, false);
        } else if (v.getId() == ViewIds.slow_back) {
            navigate(true, false);
        } else if (v.getId() == ViewIds.slow_motion_layout) {
            // A tap in landscape shows the card; while a slide is running no extra hide is
            // scheduled because onAnimationEnd schedules one when the card ends visible.
            if (!portrait) {
                if (!animating) {
                    delayHide();
                }
                animateVisible(true);
            }
        }
    }

    /**
     * Stops at either end instead of wrapping, e.g. forward on the last item returns without
     * touching the player; otherwise the player is reset so playItem starts from idle.
     */
    private void skip(boolean forward) {
        if (forward) {
            if (index == items.size() - 1) {
                return;
            }
            ++index;
        } else {
            if (index == 0) {
                return;
            }
            --index;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();

        // set the action text
        actionText.setText(items.get(index).name);

        // set the index
        updateNumber(index);

        // set the details
        updateDetails(parseDetails(items.get(index).descJson));

        // start video playback
        playItem(items.get(index));
    }

    /**
     * Returns false when the id is already loading, so a second playItem for the same item does
     * not start another download.
     */
    private boolean tryAddLoadingId(long id) {
        if (loadingIds.contains(id)) {
            return false;
        }
        synchronized (loadingIds) {
            loadingIds.add(id);
        }
        return true;
    }

    private void removeLoadingId(long id) {
        synchronized (loadingIds) {
            loadingIds.remove(id);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The Surface is kept in a field so setPlayer can bind a borrowed player to it later.
        this.surface = new Surface(surface);

        if (!borrowPlayer) {
            this.mediaPlayer.setSurface(this.surface);

            startPlayback();
        } else {
            // When setPlayer ran earlier without a surface, the player is already adopted and
            // needsRelease is set, so calling it again skips the release and just binds and plays.
            if (!surfaceReady && needsRelease) {
                setPlayer(mediaPlayer);
            }
        }

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        // Only this view's own, still-live player is detached; a borrowed or released one is left
        // alone.
        if (!borrowPlayer && !needsRelease) {
            this.mediaPlayer.setSurface(null);
        }

        this.surfaceReady = false;
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;

        // Returning true lets the TextureView release the SurfaceTexture itself, after the
        // wrapping Surface has been released here.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // In portrait the display is bound before startPlayback so the first frame has somewhere
        // to render.
        this.mediaPlayer.setDisplay(holder);

        startPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        if (!needsRelease) {
            this.mediaPlayer.setDisplay(null);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Applies the final visibility once the slide ends and, if the card stays shown, schedules
        // the next auto-hide.
        cardView.setVisibility(visible ? VISIBLE : GONE);
        animating = false;
        if (visible) {
            delayHide();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private static class PlayHandler extends Handler {

        WeakReference viewRef;

        PlayHandler(SlowMotionView target) {
            viewRef = new WeakReference<>(target);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            // The weak reference lets the view be collected while delayed messages are still
            // queued; a cleared reference drops the message.
            SlowMotionView view = (SlowMotionView)viewRef.get();

            if (view != null) {
                switch (msg.what) {
                    case HIDE_LAYOUT_MESSAGE:
                        --view.hideCountdown;
                        if (view.hideCountdown == 0) {
                            if (!view.portrait) {
                                view.animateVisible(false);
                            }
                        }
                        break;

                    case PLAY_ITEM_MESSAGE:
                        Object obj = msg.obj;
                        // the current item is the same one, then rendering
                        if (obj instanceof ActionItem
                                && ((ActionItem) obj).actionId == view.items.get(view.index).actionId
                                && (!view.borrowPlayer || view.surfaceReady)) {
                            // The check above skips downloads that finish after the user moved to
                            // another item or while a borrowed player has no surface.
                            view.loadView.setVisibility(GONE);
                            view.playItem((ActionItem)obj);
                        }
                        break;
                }
            }
        }
    }
}
