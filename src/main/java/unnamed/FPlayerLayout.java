/*
 * Drives a full-screen course player that stacks a video surface, a controller overlay, a sound
 * panel, a rest screen and a logo, and plays sections arranged in two-entry groups read from a
 * config file or from a saved Bundle. A 50 ms java.util.Timer advances the elapsed time of the
 * current section and posts numbered messages to PlayerHandler on the thread that built the
 * layout, which fires the scripts keyed by time, redraws progress and moves between sections and
 * groups. A section starts playing only after both the VideoManager onReady callback and the
 * SoundManager all-loaded callback have arrived, whichever comes second. Background music runs in
 * BGMService and is steered only through intents, while MediaControl is told of user actions with
 * the current action id and elapsed seconds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.velberia.fitness.fitness.BaseApplication;
import jp.velberia.fitness.fitness.lib.fmultimedia.BGMService;
import jp.velberia.fitness.fitness.lib.fmultimedia.CircleProgressBar;
import jp.velberia.fitness.fitness.lib.fmultimedia.TimeProgressBar;

public class FPlayerLayout extends FrameLayout implements View.OnClickListener,
        SoundManager.SoundLoadCallback,
        CompoundButton.OnCheckedChangeListener,
        VideoManager.PlaybackListener {

    private TextView mTitleText;
    private TimeProgressBar mTimeProgressBar;
    private CircleProgressBar mCircleProgressBar;
    private FloatingActionButton mPreButton;
    private FloatingActionButton mPlayButton;
    private FloatingActionButton mNextButton;
    private ImageButton mCancelButton;
    private FloatingActionButton mBgmButton;
    private FloatingActionButton mSlowButton;
    private RelativeLayout mControllerLayout;

    /**
     * Looked up only on TV, where these image views replace the floating buttons; on phones they
     * stay null, and so do the floating buttons on TV.
     */
    private ImageView mTvPlayButton;
    private ImageView mTvPreButton;
    private ImageView mTvNextButton;

    private View mSoundControlView;

    /**
     * All three bars run 0..255 for countdown, explanation and music volume; their packed value
     * count<<16 + explain<<8 + bgm is what the settings store.
     */
    private SeekBar mCountSeekBar, mExplainSeekBar, mBgmSeekBar;
    private Switch mBgmSwitch;
    private TextView mBgmNameText;
    private RelativeLayout mBgmSelectLayout;

    private TextView mRestIndexText, mRestTitleText;
    private CircleProgressBar mRestProgressBar;
    private ImageView mRestSlowMotionButton;
    private View mRestView;

    private SlowMotionView mSlowMotionView;

    private View mLogoView;

    private SurfaceView mSurfaceView;

    private VideoManager mVideoManager;

    private SoundManager mSoundPlayer;

    private Context mContext;

    /**
     * Replaced by each startTimer call and cancelled by resetPlayback; a tick from a replaced
     * timer checks identity against this field and does nothing.
     */
    private Timer mTimer;

    /**
     * SparseArray keys stay in ascending order, so mScriptIndex can walk them from the start of a
     * section.
     */
    private SparseArray m_scriptMap; //Map<time, script>
    /**
     * mElapsedTime is milliseconds into the current section, raised by 50 per unpaused tick;
     * mTimerTime is a countdown in whole seconds shown for rest and timed sections.
     */
    private int mElapsedTime = 0, mTimerTime = 0;
    /**
     * mGroupIndex selects a row of m_groups; mSectionIndex is the section now playing, which is
     * that row's first entry or, after it ends, its second.
     */
    private int mSectionIndex = 0;
    private int mGroupIndex = 0;
    /**
     * Position in m_scriptMap of the next script whose time has not yet passed; reset to 0 with
     * each section.
     */
    private int mScriptIndex = 0;
    private ArrayList mBgmNames = new ArrayList();
    private int mBgmIndex = 0;
    /**
     * Last saved volume triple packed like the settings value; saveColor compares each byte
     * against it to report only changed channels.
     */
    private int m_lastColor = 0;
    /**
     * Music name last reported to MediaControl, so saveTitle reports a change once.
     */
    private String m_lastBgmName = "";

    private MediaControl mMediaControl;
    /**
     * True while the pause menu is up: ticks stop adding time, progress messages stop, and the
     * controller buttons show.
     */
    private boolean m_isPlayingState = false;
    /**
     * Cleared by the tick that passes the section end so that message 3 is posted only once per
     * section; startTimer sets it again.
     */
    private boolean m_timerRunning = true;
    /**
     * Set when sounds finish loading before the video reports ready; onReady then starts playback
     * itself.
     */
    private boolean m_isNeedLoad = false;
    /**
     * Set when the video side is ready (onReady, or message 3 for a rest section that has no
     * video); onAllSoundsLoaded starts playback when it finds it set.
     */
    private boolean m_isContinuePlay = false;
    private boolean m_isDestroyed = false;
    /**
     * Set when the first playback starts; togglePause, onKeyDown and saveState do nothing before
     * it.
     */
    private boolean m_isReady = false;
    private boolean m_isBackground = false;

    private Section[] m_sections;
    /**
     * Each row holds two section indices; the first plays, then the second unless it is -1 or
     * equal to the first.
     */
    private int[][] m_groups;
    /**
     * End time in ms of each section; a tick whose elapsed time exceeds it ends the section.
     */
    private int[] m_sectionTotalTimes;
    /**
     * Per-section values used as the maximum of the circular progress bars and as the segments of
     * the time bar.
     */
    private int[] m_viewTimes;
    private String m_headVideo;
    private String m_theme;
    /**
     * Snapshot taken whenever a video item starts so a saved state can resume that video;
     * pendingResume marks a restored snapshot that has not been replayed yet.
     */
    private VideoStatus m_videoStatus;

    /**
     * True from a state restore until the next resume or automatic section change; it keeps
     * startTimer from overwriting the restored countdown.
     */
    private boolean m_restoring = false;

    private boolean m_bgmEnabled = true;

    /**
     * m_yogaMode is set when every non-rest section holds a single media item; it switches
     * VideoManager to dual-player mode and changes which sounds load and play.
     */
    private boolean m_yogaMode = false;
    private boolean m_yogaHasRest = false;

    private boolean m_showSlowMotion = false;
    /**
     * Count of pending delayed message 8 posts; only the post that brings it to zero refreshes the
     * buttons.
     */
    private int m_messageCount = 0;

    /**
     * Totals returned by getExerciseData: calories and seconds accumulated per section, and the
     * number of finished sections.
     */
    private float m_totalCalorie = 0f;
    private int m_sectionCountDone = 0;
    private int m_courseTime = 0;
    /**
     * Once the user moves between sections by hand, the calorie figure switches from the course's
     * fixed total to the accumulated one.
     */
    private boolean m_calculateFlag = false;

    private boolean m_isTv = false;

    private long m_courseId = -1;
    private UserPreferences m_settings;

    /**
     * Created in initViews with the default Handler constructor, so it runs on the thread that
     * constructs this layout.
     */
    private PlayerHandler m_handler;

    private Animation m_enterAnimation, m_exitAnimation;
    /**
     * Slow motion index read from a saved state and reopened once playback resumes.
     */
    private int m_slowMotionIndex = 0;

    /**
     * Builds every child view at once; setIMediaControl and setData have to follow before playback
     * can start, since most paths call into mMediaControl.
     */
    public FPlayerLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Lends the main video player to the slow motion view and slides it in; the enter animation's
     * end handler hides the surface and shows the view. MediaControl is told about the current
     * group's action even when sectionNum is the next group, as from the rest screen.
     */
    private void showSlowMotion(int sectionNum) {
        m_showSlowMotion = true;
        addView(mSlowMotionView);
        mSlowMotionView.startAnimation(m_enterAnimation);
        mSlowMotionView.setIndex(sectionNum);
        mSlowMotionView.setPlayer(mVideoManager.borrowMediaPlayer());
        mMediaControl.onSlowMotionStart(mMediaControl.getActions().get(mGroupIndex).actionId, mElapsedTime / 1000);
    }

    /**
     * Start play back from scratch or continue last section.
     */
    private void startPlayback() {
        // While the host is in the background, playback is retried every 500 ms through message 7
        // rather than started.
        if (m_isBackground) {
            m_handler.sendEmptyMessageDelayed(7, 500);
        } else {
            // A head video plays first; onStop calls back into this method when it ends, relying
            // on isStopped then reporting true so the timer branch runs.
            if (!TextUtils.isEmpty(m_headVideo) && !mVideoManager.isStopped()) {
                setControlsVisible(true, false);
                mVideoManager.playHeadVideo(m_headVideo, mSlowMotionView);
            } else {
                // The music service is told to play the selected track and may restart it; with
                // music turned off only the timer starts.
                startTimer();
                if (m_bgmEnabled) {
                    Intent intent = new Intent(mContext, BGMService.class);
                    intent.putExtra("bgm_name", (String) mBgmNames.get(mBgmIndex));
                    intent.putExtra("bgm_try_restart", true);
                    mContext.startService(intent);
                }
            }
        }
    }

    /**
     * Stops the section clock and all sounds and resets the video, leaving indices and totals
     * unchanged so callers can pick the next section.
     */
    public void resetPlayback() {
        // Uses the same monitor as the timer task, so a tick can't read the old elapsed time or
        // script index while they are being cleared.
        synchronized (this) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
            mScriptIndex = 0;
            mElapsedTime = 0;
        }
        mSoundPlayer.stopAll();
        mVideoManager.reset();
    }

    private void stopBgm() {
        Intent stopIntent = new Intent(mContext, BGMService.class);
        stopIntent.putExtra("bgm_stop", true);
        mContext.startService(stopIntent);
    }

    @Override
    public void onSoundLoadFailed(String key) {
        Logger.error("FPlayerLayout", "Load sound error: " + key);
    }

    /**
     * Adds the seconds played past the section's duration offset to the course time and calories.
     * Example: duration 5, elapsed 35050 ms gives (35050 - 5000) / 1000 = 30 seconds and 30 times
     * caloriePerSecond.
     */
    private void accumulateTime(int fmIndex) {
        // With a head video, no time is added for the last group.
        if (!TextUtils.isEmpty(m_headVideo) && mGroupIndex == m_groups.length - 1) {
            return;
        }
        // The offset is taken from the group's first section, whichever section of the group is
        // playing.
        if (m_sections != null && m_groups != null && (int) m_sections[m_groups[fmIndex][0]].duration * 1000 < mElapsedTime) {
            int seconds = (mElapsedTime - (int) m_sections[m_groups[fmIndex][0]].duration * 1000) / 1000;
            m_courseTime += seconds;
            m_totalCalorie += seconds * mMediaControl.getCourseInfo().caloriePerSecond;
        }
    }

    private boolean hasNextSection() {
        return mGroupIndex != m_groups.length - 1;
    }

    private boolean hasPrevSection() {
        return mGroupIndex != 0;
    }

    /**
     * With slow motion open, closes it and resumes the main video; otherwise reports a cancel to
     * MediaControl with the current action id, or -1 past the end of the action list.
     */
    public void refreshProgress() {
        if (m_showSlowMotion) {
            mSurfaceView.setVisibility(View.VISIBLE);
            stopSlowMotion();
            resumeFromPause();
        } else {
            mMediaControl.onCancel(
                    mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000
            );
        }
    }

    /**
     * Steps through mBgmNames cyclically and tells the service to play the new track. Example with
     * three names: previous from 0 gives 2, next from 2 gives 0. The list holds at least the theme
     * once setData has run.
     */
    private void switchBgm(boolean previous) {
        Intent intent = new Intent(mContext, BGMService.class);
        if (previous) {
            if (mBgmIndex == 0) {
                mBgmIndex = mBgmNames.size() - 1;
            } else {
                --mBgmIndex;
            }
        } else {
            if (mBgmIndex == mBgmNames.size() - 1) {
                mBgmIndex = 0;
            } else {
                ++mBgmIndex;
            }
        }
        intent.putExtra("bgm_name", (String) mBgmNames.get(mBgmIndex));
        mContext.startService(intent);
    }

    /**
     * Maps the 0..255 bar value to 0..1 for the service, e.g. 128 becomes about 0.50.
     */
    private void setBgmVolume(int v) {
        Intent intent = new Intent(mContext, BGMService.class);
        intent.putExtra("bgm_volume", v / 255f);
        mContext.startService(intent);
    }

    /**
     * Passing true hides the progress bars and title, as during the head video; passing false
     * shows them again. The music and slow buttons are only ever shown here, never hidden, and not
     * on TV.
     */
    private void setControlsVisible(boolean visible, boolean showMoreOptions) {
        mTimeProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        mCircleProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        mTitleText.setVisibility(visible ? View.GONE : View.VISIBLE);

        if (showMoreOptions && !m_isTv) {
            mBgmButton.setVisibility(View.VISIBLE);
            mSlowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the navigation buttons only while paused and tints the controller background to match.
     */
    private void updateButtons() {
        // Rest sections keep their own screen, so the controller is left as it is.
        if (m_sections != null && m_sections[mSectionIndex].type == 2) {
            return;
        }
        if (m_isTv) {
            mTvPlayButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
            mTvPreButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
            mTvNextButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
        } else {
            mPreButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
            mPlayButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
            mNextButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.GONE);
            mCancelButton.setVisibility(m_isPlayingState ? View.VISIBLE : View.INVISIBLE);
            // Music and slow motion are hidden while the head video plays.
            mBgmButton.setVisibility((m_isPlayingState && !mVideoManager.isPlayingHead()) ? View.VISIBLE : View.GONE);
            mSlowButton.setVisibility((m_isPlayingState && !mVideoManager.isPlayingHead()) ? View.VISIBLE : View.GONE);
        }
        mControllerLayout.setBackgroundColor(mContext.getResources().getColor(m_isPlayingState ? ColorRes.player_pause_back : ColorRes.transparent));
    }

    /**
     * Reports the music track to MediaControl only when it differs from the last reported one.
     */
    private void saveTitle() {
        String newBgmName = mBgmNameText.getText().toString();
        if (!newBgmName.equals(m_lastBgmName)) {
            mMediaControl.onChangeBgm(
                    mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000,
                    newBgmName);
            m_lastBgmName = newBgmName;
        }
    }

    /**
     * Reports volume changes per channel in 0..100, with -1 for an unchanged channel. Example:
     * last 0xFF8040 and bars now 255, 200, 64: count and music are unchanged, explanation gives
     * to100(200) = 78, so (-1, 78, -1) is reported and the new packed value kept.
     */
    private void saveColor() {
        int color = (mCountSeekBar.getProgress() << 16) + (mExplainSeekBar.getProgress() << 8) + mBgmSeekBar.getProgress();
        int r = color >> 16;
        int g = (color >> 8) % 256;
        int b = color % 256;
        if (r == m_lastColor >> 16) {
            r = -1;
        }
        if (g == (m_lastColor >> 8) % 256) {
            g = -1;
        }
        if (b == m_lastColor % 256) {
            b = -1;
        }
        if (r != -1 || g != -1 || b != -1) {
            mMediaControl.onChangeVolume(
                    mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000,
                    to100(r), to100(g), to100(b));
            m_lastColor = color;
        }
    }

    /**
     * A course counts as simple when every non-rest section has one media group with at most one
     * entry and at most one media item; rest sections are not checked.
     */
    private boolean isAllSectionsSimple() {
        for (Section section : m_sections) {
            if (section.type == 2) {
                continue;
            }
            if (section.mediaGroups.get(0).size() > 1 || section.mediaGroups.size() > 1 || section.mediaItems.size() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some rest section carries at least one media item in its first group.
     */
    private boolean hasYogaRestFlag() {
        for (Section section : m_sections) {
            if (section.type == 2 && section.mediaGroups.size() != 0 && section.mediaGroups.get(0).size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stacks the child views, wires the listeners and creates the sound and video managers;
     * mBgmNames is replaced by the saved list when the settings hold one.
     */
    private void initViews(Context context) {
        m_isTv = ((BaseApplication) context.getApplicationContext()).isTv();

        m_handler = new PlayerHandler(this);

        mContext = context;
        m_settings = UserPreferences.getInstance(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Children are added bottom to top: video surface, controller, sound panel, rest screen,
        // logo.
        mSurfaceView = new SurfaceView(mContext);
        addView(mSurfaceView, params);

        View controllerLayout = LayoutInflater.from(mContext).inflate(m_isTv ? LayoutRes.fplayer_tv_controller : LayoutRes.fplayer_controller, null);
        addView(controllerLayout, params);

        mSoundControlView = LayoutInflater.from(mContext).inflate(LayoutRes.fplayer_sound_control, null);
        addView(mSoundControlView, params);

        mRestView = LayoutInflater.from(mContext).inflate(LayoutRes.fplayer_rest, null);
        addView(mRestView, params);

        mLogoView = LayoutInflater.from(mContext).inflate(LayoutRes.fplayer_logo, null);
        // Added last so it covers everything; its layout gets a click listener, which makes it
        // clickable so taps stop at the logo while it shows. Message 5 removes it.
        addView(mLogoView, params);

        ((RelativeLayout) mLogoView.findViewById(ViewIds.logo_layout)).setOnClickListener(this);

        mTitleText = (TextView) controllerLayout.findViewById(ViewIds.title_text);
        mTimeProgressBar = (TimeProgressBar) controllerLayout.findViewById(ViewIds.time_progress_bar);
        mCircleProgressBar = (CircleProgressBar) controllerLayout.findViewById(ViewIds.circle_progress_bar);

        mControllerLayout = (RelativeLayout) controllerLayout.findViewById(ViewIds.controller_layout);
        mControllerLayout.setOnClickListener(this);

        // TV and phone controller layouts have different buttons, and only the set for this device
        // is looked up.
        if (m_isTv) {
            mTvPlayButton = (ImageView) controllerLayout.findViewById(ViewIds.tv_action_play);
            mTvPreButton = (ImageView) controllerLayout.findViewById(ViewIds.tv_action_pre);
            mTvNextButton = (ImageView) controllerLayout.findViewById(ViewIds.tv_action_next);
            mTvPlayButton.setOnClickListener(this);
            mTvPreButton.setOnClickListener(this);
            mTvNextButton.setOnClickListener(this);
        } else {
            mPreButton = (FloatingActionButton) controllerLayout.findViewById(ViewIds.pre);
            mPlayButton = (FloatingActionButton) controllerLayout.findViewById(ViewIds.play);
            mNextButton = (FloatingActionButton) controllerLayout.findViewById(ViewIds.next);
            mCancelButton = (ImageButton) controllerLayout.findViewById(ViewIds.cancel);
            mBgmButton = (FloatingActionButton) controllerLayout.findViewById(ViewIds.bgm);
            mSlowButton = (FloatingActionButton) controllerLayout.findViewById(ViewIds.slow);
            mPreButton.setOnClickListener(this);
            mPlayButton.setOnClickListener(this);
            mNextButton.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
            mBgmButton.setOnClickListener(this);
            mSlowButton.setOnClickListener(this);
        }

        RelativeLayout soundControlLayout = (RelativeLayout) mSoundControlView.findViewById(ViewIds.sound_control_layout);

        ImageButton soundControlCancel = (ImageButton) mSoundControlView.findViewById(ViewIds.sound_control_cancel);

        mCountSeekBar = (SeekBar) mSoundControlView.findViewById(ViewIds.slider_count);
        mExplainSeekBar = (SeekBar) mSoundControlView.findViewById(ViewIds.slider_explain);
        mBgmSeekBar = (SeekBar) mSoundControlView.findViewById(ViewIds.slider_bgm);
        mBgmSwitch = (Switch) mSoundControlView.findViewById(ViewIds.switch_view);
        mBgmNameText = (TextView) mSoundControlView.findViewById(ViewIds.bgm_name);
        ImageButton bgmPre = (ImageButton) mSoundControlView.findViewById(ViewIds.bgm_pre);
        ImageButton bgmBack = (ImageButton) mSoundControlView.findViewById(ViewIds.bgm_back);
        mBgmSelectLayout = (RelativeLayout) mSoundControlView.findViewById(ViewIds.bgm_select_layout);

        soundControlLayout.setOnClickListener(this);
        soundControlCancel.setOnClickListener(this);
        bgmPre.setOnClickListener(this);
        bgmBack.setOnClickListener(this);
        initSeekBars();
        mBgmSwitch.setOnCheckedChangeListener(this);

        mRestIndexText = (TextView) mRestView.findViewById(ViewIds.rest_index);
        mRestTitleText = (TextView) mRestView.findViewById(ViewIds.rest_title);
        RelativeLayout mRestLayout = (RelativeLayout) mRestView.findViewById(ViewIds.rest_layout);
        mRestProgressBar = (CircleProgressBar) mRestView.findViewById(ViewIds.rest_circle_progress_bar);
        mRestSlowMotionButton = (ImageView) mRestView.findViewById(ViewIds.rest_slow_motion);
        TextView skipText = (TextView) mRestView.findViewById(ViewIds.rest_skip);
        // TV shows a different hint for skipping the rest.
        skipText.setText(m_isTv ? StringResourceIds.player_rest_skip_tv : StringResourceIds.player_rest_skip);

        // Borrows the main video player instead of owning one; it is added to the layout only
        // while slow motion is shown.
        mSlowMotionView = new SlowMotionView(mContext);
        mSlowMotionView.setBorrowPlayer(true);
        mSlowMotionView.hideExpandButton();

        mRestLayout.setOnClickListener(this);
        mRestSlowMotionButton.setOnClickListener(this);

        // Sound panel and rest screen start hidden; the bgm button and rest sections reveal them.
        mSoundControlView.setVisibility(GONE);
        mRestView.setVisibility(GONE);

        // Both managers report back to this layout: loaded sounds through SoundLoadCallback, video
        // state through PlaybackListener.
        mSoundPlayer = SoundManager.create(this);
        mVideoManager = VideoManager.create(mSurfaceView, this);

        String list = m_settings.getBgmList();
        if (!TextUtils.isEmpty(list)) {
            mBgmNames = ResponseParser.parseConfigNames(list);
        }
        m_videoStatus = new VideoStatus();

        //Enter animation.
        m_enterAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        // Slides the slow motion view up from one own height below into place over 500 ms; when it
        // ends, the video surface is hidden and the view shown.
        m_enterAnimation.setDuration(500);
        m_enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSurfaceView.setVisibility(View.GONE);
                mSlowMotionView.show();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        //Exit animation.
        m_exitAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        // Slides the view down by its own height over 500 ms and detaches it at the end.
        m_exitAnimation.setDuration(500);
        m_exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(mSlowMotionView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Order matters: the view's player is reset before it is returned to VideoManager, then music
     * is restarted or stopped to match the switch.
     */
    private void stopSlowMotion() {
        mSlowMotionView.resetPlayer();
        m_showSlowMotion = false;
        mSlowMotionView.startAnimation(m_exitAnimation);
        mVideoManager.recallMediaPlayer(mSlowMotionView.getMediaPlayer());
        Intent intent = new Intent(mContext, BGMService.class);
        if (m_bgmEnabled) {
            intent.putExtra("bgm_name", (String) mBgmNames.get(mBgmIndex));
        } else {
            intent.putExtra("bgm_stop", true);
        }
        mContext.startService(intent);
    }

    /**
     * Each bar starts at full volume; message 6 later moves them to the saved values, which runs
     * these listeners.
     */
    private void initSeekBars() {
        mCountSeekBar.setMax(255);
        mCountSeekBar.setProgress(255);
        mCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Countdown volume is a static on SoundManager, so it applies to every player.
                SoundManager.countdownVolume = progress / 255f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mExplainSeekBar.setMax(255);
        mExplainSeekBar.setProgress(255);
        mExplainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Explanation volume also drives video volume by copying SoundManager's static
                // volume into VideoManager's.
                mSoundPlayer.setVolume(progress / 255f);
                VideoManager.volume = SoundManager.volume;
                mVideoManager.applyVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBgmSeekBar.setMax(255);
        mBgmSeekBar.setProgress(255);
        mBgmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBgmVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Returns calories, finished sections and course seconds. Example: after manual navigation
     * with 12.2 accumulated calories the first entry is 13; without it the course's fixed total is
     * returned.
     */
    public int[] getExerciseData() {
        return new int[]{m_calculateFlag ? (int) Math.ceil(m_totalCalorie) : mMediaControl.getCourseInfo().totalCalorie, m_sectionCountDone, m_courseTime};
    }

    public boolean isPlayingState() {
        return m_isPlayingState;
    }

    public boolean isDestroyed() {
        return m_isDestroyed;
    }

    /**
     * Collects every media item of every section and hands them to the sound manager, whose load
     * completion feeds the readiness handshake.
     */
    private void loadSounds() {
        ArrayList<MediaItem> sounds = new ArrayList<MediaItem>();
        for (Section section : m_sections) {
            // In yoga mode with a rest sound, exercise sections are skipped and only rest media
            // are loaded.
            if (m_yogaMode && m_yogaHasRest && section.type == 1) {
                continue;
            }
            for (ArrayList<MediaItem> media : section.mediaGroups) {
                sounds.addAll(media);
            }
        }
        // Yoga mode without rest loads nothing; onReady starts playback without waiting for sounds
        // in that case.
        if (m_yogaMode && !m_yogaHasRest) {
            return;
        }
        // One item needing a MediaPlayer switches the whole sound manager to it.
        for (MediaItem item : sounds) {
            if (item.useMediaPlayer) {
                mSoundPlayer.setUseMediaPlayer(true);
                break;
            }
        }
        if (!mSoundPlayer.updateSounds(sounds)) {
            Logger.error("FPlayerLayout", "Loading sounds failed!");
        }
    }

    private void loadSection() {
        loadSectionAt(mSectionIndex);
    }

    /**
     * Rewinds VideoManager to the first item and hands it the section's videos; in yoga mode it
     * gets the single media item plus the first entry of the first media group.
     */
    private void loadSectionAt(int index) {
        mVideoManager.setCurrentIndex(0);
        if (m_yogaMode) {
            mVideoManager.setYogaData(m_sections[index].mediaItems.get(0), m_sections[index].mediaGroups.get(0).get(0));
        } else {
            mVideoManager.setData(m_sections[index].mediaItems);
        }
    }

    private void moveSection(boolean next) {
        moveSectionWithSave(next, true);
    }

    /**
     * Does nothing at either end of the group list. Otherwise it may bank the time played, shows
     * the target group's title, resets the clock, moves to the group's first section and reports
     * the move to MediaControl with its action id or -1.
     */
    private void moveSectionWithSave(boolean next, boolean saveTime) {
        if ((next && mGroupIndex == m_groups.length - 1) || (!next && mGroupIndex == 0)) {
            return;
        }
        // Message 3 passes false because it has already banked the time before moving.
        if (saveTime) {
            accumulateTime(mGroupIndex);
        }
        // Runs while mGroupIndex still points at the old group, since the helper adds or subtracts
        // one itself.
        updateAdjacentTitle(next);

        resetPlayback();
        if (next) {
            ++mGroupIndex;
        } else {
            --mGroupIndex;
        }
        mSectionIndex = m_groups[mGroupIndex][0];
        if (next) {
            mMediaControl.onMoveNext(mGroupIndex < mMediaControl.getActions().size() ? mMediaControl.getActions().get(mGroupIndex).actionId : -1, mElapsedTime / 1000);
            mMediaControl.hasSlowMotion();
        } else {
            mMediaControl.onMovePrevious(mGroupIndex < mMediaControl.getActions().size() ? mMediaControl.getActions().get(mGroupIndex).actionId : -1, mElapsedTime / 1000);
        }

        loadSection();

        m_scriptMap = SectionUtils.buildScriptMap(m_sections[mSectionIndex]);
        // Leaves the paused state so the next section runs; the buttons stay visible until the
        // delayed message 8 hides them.
        m_isPlayingState = false;
        // Asks the sound manager to notify this layout again, so the sound half of the readiness
        // handshake completes without reloading.
        mSoundPlayer.notifyListenerAllLoaded();
        updateNavButtons();
        updateSlowButton();
        mCircleProgressBar.setProgress(0);

        // The music service may have been paused by a pause menu, so it is resumed with the new
        // section.
        sendResumeIntent();
    }

    /**
     * Finds the first script of type 2 in the target group's first section and shows it as the
     * title with a group counter; an empty title is used when there is none.
     */
    private void updateAdjacentTitle(boolean next) {
        String title = "";
        int index;
        if (next) {
            index = mGroupIndex + 1;
        } else {
            index = mGroupIndex - 1;
        }
        if (index < m_groups.length && index >= 0) {
            int sectionIndex = m_groups[index][0];
            for (ParcelableRecord record : m_sections[sectionIndex].scripts) {
                if (record.firstInt == 2) {
                    title = record.text;
                    break;
                }
            }
            // Example: moving from group 0 to 1 in a six-group course shows "2/6 " before the
            // title.
            mTitleText.setText(formatSectionCount(1, index) + localize(title));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean b) {
        // Ignores changes made while no MediaControl is attached, such as a setChecked call at
        // that time.
        if (mMediaControl == null) {
            return;
        }
        m_bgmEnabled = b;
        if (m_bgmEnabled) {
            Intent intent = new Intent(mContext, BGMService.class);
            intent.putExtra("bgm_name", (String) mBgmNames.get(mBgmIndex));
            mContext.startService(intent);
            mBgmSelectLayout.setVisibility(View.VISIBLE);
            mBgmSeekBar.setVisibility(View.VISIBLE);
        } else {
            stopBgm();
            mBgmSelectLayout.setVisibility(View.INVISIBLE);
            mBgmSeekBar.setVisibility(View.INVISIBLE);
        }
        // The choice is stored in settings and reported to MediaControl for either state.
        m_settings.setBgmSwitch(m_bgmEnabled);
        mMediaControl.onBgmSwitch(
                mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                mElapsedTime / 1000, b);
    }

    /**
     * Dispatches every button of the controller, sound panel and rest screen by view id; the TV
     * and phone variants of a button share a branch.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.tv_action_pre || viewId == ViewIds.pre) {
            //The user clicked previous button.
            if (hasPrevSection()) {
                // Manual navigation switches getExerciseData to accumulated calories.
                m_calculateFlag = true;
                moveSection(false);
                // Each navigation click posts a delayed message 8 and raises the counter, so the
                // buttons are hidden 2 s after the last of several quick clicks.
                Message msg = Message.obtain();
                msg.what = 8;
                ++m_messageCount;
                m_handler.sendMessageDelayed(msg, 2000);
            }
        } else if (viewId == ViewIds.play
                || viewId == ViewIds.tv_action_play
                || viewId == ViewIds.controller_layout) {
            //Play or pause.
            if (m_isPlayingState) {
                resumeFromPause();
            } else {
                togglePause();
            }
        } else if (viewId == ViewIds.tv_action_next
                || viewId == ViewIds.next) {
            //Play next section.
            if (mVideoManager.isPlayingHead()) {
                setControlsVisible(false, true);
                m_isPlayingState = false;
                mVideoManager.stopHeadPlayback();
                Message msg = Message.obtain();
                msg.what = 8;
                ++m_messageCount;
                m_handler.sendMessageDelayed(msg, 2000);

                return;
            }
            if (hasNextSection()) {
                m_calculateFlag = true;
                moveSection(true);
                Message msg = Message.obtain();
                msg.what = 8;
                ++m_messageCount;
                m_handler.sendMessageDelayed(msg, 2000);
            }
        } else if (viewId == ViewIds.cancel) {
            //User quits.
            mMediaControl.onCancel(
                    mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000);
        } else if (viewId == ViewIds.bgm) {
            //Show sound control menu.
            if (!m_isPlayingState) {
                // The sound panel always opens with the main playback paused.
                togglePause();
            }
            mSoundControlView.setVisibility(VISIBLE);
            // The bars are moved to the saved volumes after a short delay through message 6.
            Message msg = Message.obtain();
            msg.what = 6;
            m_handler.sendMessageDelayed(msg, 20);
        } else if (viewId == ViewIds.slow) {
            //Show slow motion.
            showSlowMotion(mGroupIndex);
            togglePause();
        } else if (viewId == ViewIds.sound_control_cancel) {
            mSoundControlView.setVisibility(GONE);
            //Save setting.
            m_settings.setSoundVolume((mBgmSeekBar.getProgress()) + (mExplainSeekBar.getProgress() << 8) + (mCountSeekBar.getProgress() << 16));
            m_settings.setBgmName(m_courseId, (String) mBgmNames.get(mBgmIndex));
            saveColor();
            saveTitle();

            resumeFromPause();
        } else if (viewId == ViewIds.bgm_pre) {
            switchBgm(true);
            mBgmNameText.setText((CharSequence) mBgmNames.get(mBgmIndex));
        } else if (viewId == ViewIds.bgm_back) {
            switchBgm(false);
            mBgmNameText.setText((CharSequence) mBgmNames.get(mBgmIndex));
        } else if (viewId == ViewIds.rest_layout) {
            // Skipping a rest banks its elapsed seconds before moving on.
            m_courseTime += mElapsedTime / 1000;
            moveSection(true);
            mVideoManager.setSuppressPrepareNext(false);
            // Discards pending deferred updates so the buttons refresh at once.
            m_messageCount = 1;
            m_handler.sendEmptyMessage(8);
        } else if (viewId == ViewIds.rest_slow_motion) {
            // The rest screen previews the next group, so its slow motion uses that index.
            showSlowMotion(mGroupIndex + 1);
            togglePause();
        }
    }

    /**
     * Pauses only when running and ready; with slow motion open, that view's video and music are
     * paused as well, whichever state the main player is in.
     */
    public void togglePause() {
        if (!m_isPlayingState && m_isReady) {
            mVideoManager.pause();
            mSoundPlayer.pause();
            m_isPlayingState = !m_isPlayingState;
            updateButtons();
            mMediaControl.onVideoPause(mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000);
            sendPauseIntent();
        }
        if (m_showSlowMotion) {
            mSlowMotionView.pausePlayback();
            mSlowMotionView.pauseBgm();
        }
    }

    public void sendPauseIntent() {
        Intent intent = new Intent(mContext, BGMService.class);
        intent.putExtra("bgm_pause", true);
        mContext.startService(intent);
    }

    /**
     * Starts a fresh 50 ms clock for the current section. mTimerTime is loaded from the section's
     * end time for rest and timed sections unless a restored countdown is in place; 30000 ms gives
     * 30.
     */
    public void startTimer() {
        mTimer = new Timer();
        // The task keeps its own timer reference, so a run of a replaced or cancelled timer sees
        // the mismatch and returns.
        final Timer timer = mTimer;
        m_timerRunning = true;
        if (m_sections[mSectionIndex].type == 2 || m_sections[mSectionIndex].timed) {
            if (!m_restoring) {
                mTimerTime = m_sectionTotalTimes[mSectionIndex] / 1000;
            }
        }
        // The first tick runs immediately, and all state is read and written under the layout's
        // monitor shared with resetPlayback.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (FPlayerLayout.this) {
                    if (timer != mTimer || !m_timerRunning) {
                        return;
                    }
                    // At most one script time is handed to the handler per tick, so times passed
                    // together are caught up over successive ticks.
                    if (mScriptIndex < m_scriptMap.size()) {
                        int key = m_scriptMap.keyAt(mScriptIndex);
                        if (mElapsedTime > key) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.arg1 = key;
                            m_handler.sendMessage(msg);
                            if (mScriptIndex != m_scriptMap.size()) {
                                ++mScriptIndex;
                            }
                        }
                    }

                    // Elapsed time grows in steps of 50, so progress is posted every other tick,
                    // every 100 ms, and never while paused.
                    if (mElapsedTime % 100 == 0 && !m_isPlayingState) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.arg2 = mElapsedTime;
                        m_handler.sendMessage(msg);
                    }

                    if (!m_isPlayingState) {
                        mElapsedTime += 50;
                    }
                    // The section ends on the first tick past its end time; the flag keeps later
                    // ticks from posting message 3 again.
                    if (mElapsedTime > m_sectionTotalTimes[mSectionIndex]) {
                        m_handler.sendEmptyMessage(3);
                        m_timerRunning = false;
                    }
                }
            }
        }, 0, 50);
    }

    /**
     * At the first group previous is off and at the last group next is off; TV swaps icons while
     * phones disable the button and tint it grey.
     */
    private void updateNavButtons() {
        if (m_isTv) {
            boolean hasPrev = hasPrevSection();
            mTvPreButton.setImageResource(hasPrev ? DrawableRes.icon_back_on_left : DrawableRes.icon_back_off_left);
            boolean hasNext = hasNextSection();
            mTvNextButton.setImageResource(hasNext ? DrawableRes.icon_back_on_right : DrawableRes.icon_back_off_right);
        } else {
            // A ColorStateList with one empty state set matches every state, so each button gets a
            // single color.
            ColorStateList enabled = new ColorStateList(new int[][]{new int[]{}}, new int[]{mContext.getResources().getColor(ColorRes.colorPrimary)});
            ColorStateList disabled = new ColorStateList(new int[][]{new int[]{}}, new int[]{mContext.getResources().getColor(ColorRes.player_button_disabled)});
            boolean hasPrev = hasPrevSection();
            mPreButton.setEnabled(hasPrev);
            mPreButton.setBackgroundTintList(hasPrev ? enabled : disabled);
            boolean hasNext = hasNextSection();
            mNextButton.setEnabled(hasNext);
            mNextButton.setBackgroundTintList(hasNext ? enabled : disabled);
        }
    }

    /**
     * Attaching the controller also gives the slow motion view the list of actions, starting at
     * index 0.
     */
    public void setIMediaControl(MediaControl mediaControl) {
        mMediaControl = mediaControl;
        mSlowMotionView.setItems(0, mMediaControl.getActions());
    }

    public void setIsBackground(boolean isBackground) {
        m_isBackground = isBackground;
    }

    /**
     * Slow motion is offered only when the slow motion view has a video for the current group and
     * the course is not in yoga mode; the rest screen button follows the same check.
     */
    private void updateSlowButton() {
        if (m_isTv) {
            return;
        }
        ColorStateList enabled = new ColorStateList(new int[][]{new int[]{}}, new int[]{mContext.getResources().getColor(ColorRes.colorPrimary)});
        ColorStateList disabled = new ColorStateList(new int[][]{new int[]{}}, new int[]{mContext.getResources().getColor(ColorRes.player_button_disabled)});
        boolean has = mSlowMotionView.hasVideoAt(mGroupIndex);
        has = has && !m_yogaMode;
        mSlowButton.setEnabled(has);
        mSlowButton.setBackgroundTintList(has ? enabled : disabled);
        mRestSlowMotionButton.setClickable(has);
    }

    /**
     * Runs only once; cancels the clock, releases both players and stops the music service.
     */
    public void destroy() {
        if (m_isDestroyed) {
            return;
        }
        m_isDestroyed = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
        mSoundPlayer.release();
        mVideoManager.release();
        stopBgm();
    }

    /**
     * Leaves the pause menu: a restored video not yet replayed is played from its saved index,
     * others are resumed. With slow motion open, only that view is resumed.
     */
    public void resumeFromPause() {
        if (m_isPlayingState && !m_showSlowMotion) {
            m_restoring = false;
            mSoundControlView.setVisibility(GONE);
            // The snapshot is replaced with a fresh one so it won't be replayed again.
            if (m_videoStatus.pendingResume) {
                m_videoStatus = new VideoStatus();
                mVideoManager.play();
            } else {
                mVideoManager.resume();
            }
            mSoundPlayer.resume();
            m_isPlayingState = !m_isPlayingState;
            mMediaControl.onVideoResume(mGroupIndex >= mMediaControl.getActions().size() ? -1 : mMediaControl.getActions().get(mGroupIndex).actionId,
                    mElapsedTime / 1000);
            sendResumeIntent();
        } else if (m_showSlowMotion) {
            mSlowMotionView.resumePlayback();
            mSlowMotionView.resumeBgm();
        }
        updateButtons();
    }

    public void sendResumeIntent() {
        Intent intent = new Intent(mContext, BGMService.class);
        intent.putExtra("bgm_resume", true);
        mContext.startService(intent);
    }

    /**
     * In a rest section, drops the paused flag unless slow motion is open; playback itself is not
     * touched.
     */
    public void clearPlaying() {
        if (m_showSlowMotion) {
            return;
        }
        if (m_isPlayingState && m_sections[mSectionIndex].type == 2) {
            m_isPlayingState = false;
        }
    }

    /**
     * Writes everything setData needs to rebuild the player, including the group rows, course
     * times, music choice, mode flags and totals; nothing is written before the first playback.
     */
    public void saveState(Bundle outState) {
        if (!m_isReady) {
            return;
        }
        outState.putInt("section_index", mSectionIndex);
        outState.putParcelableArray("sections", m_sections);
        if (m_headVideo != null) {
            outState.putString("head_video", m_headVideo);
        }

        outState.putInt("group_index", mGroupIndex);
        // A Bundle has no two-dimensional int array, so the two columns of m_groups are stored as
        // separate arrays.
        int[] groups1 = new int[m_groups.length];
        int[] groups2 = new int[m_groups.length];
        for (int i = 0; i != m_groups.length; ++i) {
            groups1[i] = m_groups[i][0];
            groups2[i] = m_groups[i][1];
        }
        outState.putIntArray("groups_first", groups1);
        outState.putIntArray("groups_second", groups2);

        outState.putString("theme", m_theme);
        outState.putIntArray("section_total_times", m_sectionTotalTimes);
        outState.putIntArray("view_times", m_viewTimes);
        outState.putInt("current_bgm", mBgmIndex);
        outState.putBoolean("mode", m_yogaMode);

        outState.putBoolean("yoga_has_rest", m_yogaHasRest);

        // The video snapshot is saved only for untimed exercise sections outside yoga mode, with
        // the video's current index added.
        if (m_sections != null) {
            if (!m_yogaMode && !m_sections[mSectionIndex].timed && m_sections[mSectionIndex].type == 1) {
                m_videoStatus.position = mVideoManager.getPlaybackPosition();
                outState.putParcelable("video_status", m_videoStatus);
            }
            // A rest section saves its screen text, progress and countdown so the rest screen can
            // be redrawn on restore.
            if (m_sections[mSectionIndex].type == 2) {
                outState.putString("rest_title", mRestTitleText.getText().toString());
                outState.putString("rest_time", mRestProgressBar.getText());
                outState.putFloat("rest_progress", mRestProgressBar.getProgress());
                outState.putFloat("rest_progress_max", mRestProgressBar.getMax());
                outState.putInt("timer_time", mTimerTime);
                outState.putInt("total_time", mElapsedTime);
            }
        }
        outState.putBoolean("show_slow_motion", m_showSlowMotion);
        outState.putInt("slow_motion_index", mSlowMotionView.getIndex());
        outState.putFloat("total_calorie", m_totalCalorie);
        outState.putInt("section_count", m_sectionCountDone);
        outState.putInt("course_time", m_courseTime);
        outState.putBoolean("calculate_flag", m_calculateFlag);
    }

    /**
     * Sound half of the readiness handshake: if the video is already ready, playback starts now;
     * otherwise onReady will start it.
     */
    @Override
    public void onAllSoundsLoaded() {
        m_isNeedLoad = true;
        if (m_isContinuePlay) {
            m_isNeedLoad = false;
            m_isContinuePlay = false;
            // The first group goes through message 0, which also sets up the title bar, music name
            // and logo; later groups start at once and reopen slow motion if a restored state
            // asked for it.
            if (mGroupIndex == 0) {
                m_handler.sendEmptyMessage(0);
            } else {
                m_isReady = true;
                startPlayback();
                if (m_showSlowMotion && mSlowMotionView.getParent() == null) {
                    togglePause();
                    showSlowMotion(m_slowMotionIndex);
                }
            }
        }
    }

    /**
     * Loads a course either from a saved state on this thread or by parsing the config file on the
     * shared executor. Either way playback starts later through the readiness handshake.
     */
    public void setData(final long courseId, final String path, Bundle savedState) {
        m_courseId = courseId;

        // The music switch and its controls follow the stored setting before anything else.
        m_bgmEnabled = m_settings.isBgmSwitch();
        mBgmSwitch.setChecked(m_bgmEnabled);
        mBgmSelectLayout.setVisibility(m_bgmEnabled ? View.VISIBLE : View.INVISIBLE);
        mBgmSeekBar.setVisibility(m_bgmEnabled ? View.VISIBLE : View.INVISIBLE);
        String fullPath = FileUtils.getConfigDir() + path;
        // Without the config file the method returns early and playback never starts.
        if (!FileUtils.fileExists(fullPath)) {
            Logger.error("FPlayerLayout", "#setData: config file lost!");
            return;
        }
        // A saved state without sections falls back to a fresh load from the config file.
        if (savedState != null) {
            Parcelable[] sections = savedState.getParcelableArray("sections");
            if (sections == null) {
                //No saved sections: load from the config file instead.
                setData(courseId, path, null);
                return;
            }
            // Marks the restore so startTimer keeps the countdown read from the saved state.
            m_restoring = true;
            updateButtons();
            mSectionIndex = savedState.getInt("section_index");
            // Each element is cast one by one because the Bundle returns a Parcelable array, which
            // can't be cast to Section[] as a whole.
            m_sections = new Section[sections.length];
            for (int i = 0; i != sections.length; ++i) {
                m_sections[i] = (Section) sections[i];
            }
            m_headVideo = savedState.containsKey("head_video") ? savedState.getString("head_video") : null;

            mGroupIndex = savedState.getInt("group_index");
            int[] groups1 = savedState.getIntArray("groups_first");
            int[] groups2 = savedState.getIntArray("groups_second");
            m_groups = new int[groups1.length][2];
            for (int i = 0; i != m_groups.length; ++i) {
                m_groups[i][0] = groups1[i];
                m_groups[i][1] = groups2[i];
            }

            m_theme = savedState.getString("theme");
            // The course theme always joins the music list so it can be selected.
            if (!mBgmNames.contains(m_theme)) {
                mBgmNames.add(m_theme);
            }
            m_sectionTotalTimes = savedState.getIntArray("section_total_times");
            m_viewTimes = savedState.getIntArray("view_times");

            // Sets a default countdown; for rest sections it is overwritten with the saved value
            // below.
            if (m_sections[mSectionIndex].type == 2 || m_sections[mSectionIndex].timed) {
                mTimerTime = m_sectionTotalTimes[mSectionIndex] / 1000;
            }

            mBgmIndex = savedState.getInt("current_bgm");
            m_yogaMode = savedState.getBoolean("mode");
            m_yogaHasRest = savedState.getBoolean("yoga_has_rest");

            mVideoManager.setDualPlayerMode(m_yogaMode);
            m_scriptMap = SectionUtils.buildScriptMap(m_sections[mSectionIndex]);

            mTimeProgressBar.setTimes(m_viewTimes);
            mBgmNameText.setText(m_theme);

            // Only untimed exercise sections outside yoga mode carry a video snapshot; elapsed
            // time and script index go back to when that video started.
            boolean exerciseType = !m_yogaMode && !m_sections[mSectionIndex].timed && m_sections[mSectionIndex].type == 1;
            if (exerciseType) {
                //non-yoga mode
                m_videoStatus = savedState.getParcelable("video_status");
                if (m_videoStatus != null) {
                    mVideoManager.setCurrentIndex(m_videoStatus.position);
                    mElapsedTime = m_videoStatus.elapsedTime;
                    mScriptIndex = m_videoStatus.scriptIndex;
                    mTimeProgressBar.setSegmentOffset(mSectionIndex, m_videoStatus.offset);
                    mCircleProgressBar.setText(m_videoStatus.text);
                    mCircleProgressBar.setMax(m_viewTimes[mSectionIndex]);
                    mCircleProgressBar.setProgress(m_videoStatus.progress);
                    m_videoStatus.pendingResume = true;
                }
            }
            loadSounds();
            if (m_sections[mSectionIndex].type == 1) {
                if (exerciseType && m_videoStatus != null) {
                    // setData prepares the item at the current index, so the saved one is set
                    // first. A status saved before the first play holds -1.
                    mVideoManager.setCurrentIndex(Math.max(0, m_videoStatus.position));
                    mVideoManager.setData(m_sections[mSectionIndex].mediaItems);
                } else {
                    loadSection();
                }
            } else {
                // A restored rest section shows the rest screen at once and prepares the next
                // group's videos without playing ahead.
                mRestView.setVisibility(VISIBLE);
                mVideoManager.setSuppressPrepareNext(true);

                mTimerTime = savedState.getInt("timer_time");
                mElapsedTime = savedState.getInt("total_time");
                mRestTitleText.setText(savedState.getString("rest_title"));
                mRestProgressBar.setMax(savedState.getFloat("rest_progress_max"));
                mRestProgressBar.setProgress(savedState.getFloat("rest_progress"));
                mRestProgressBar.setText(savedState.getString("rest_time"));
                // The next group's first section is loaded while the rest counts down.
                loadSectionAt(m_groups[mGroupIndex + 1][0]);
            }
            //Set the initial state of the navigation and slow motion buttons.
            updateNavButtons();
            updateSlowButton();
            //Resume slow motion status.
            m_showSlowMotion = savedState.getBoolean("show_slow_motion");
            m_slowMotionIndex = savedState.getInt("slow_motion_index");
            m_totalCalorie = savedState.getFloat("total_calorie");
            m_sectionCountDone = savedState.getInt("section_count");
            m_courseTime = savedState.getInt("course_time");
            m_calculateFlag = savedState.getBoolean("calculate_flag");

            // The logo is removed 300 ms after the restore.
            Message msg = Message.obtain();
            msg.what = 5;
            msg.arg1 = 0;
            m_handler.sendMessageDelayed(msg, 300);
        } else {
            //Parse the config file in the background.
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor: it parses groups, sections, head video and theme,
                    // computes the times, decides the yoga mode, then loads the first section and
                    // sounds and picks the music track.
                    JsonObjectWrapper config = JsonParser.parse(FileUtils.readFile(FileUtils.getConfigDir() + path));
                    String groups = config.getString("groups");
                    String sections = config.getString("sections");
                    String video = config.getString("head");
                    String name = config.getString("theme");
                    m_groups = SectionUtils.parseGroups(groups);
                    m_sections = SectionUtils.parseSections(sections);
                    m_headVideo = SectionUtils.parseHead(video);
                    m_theme = SectionUtils.parseTheme(name);
                    if (!mBgmNames.contains(m_theme)) {
                        mBgmNames.add(m_theme);
                    }
                    int[][] times = SectionUtils.computeTimes(m_sections, m_groups);
                    m_sectionTotalTimes = times[0];
                    m_viewTimes = times[1];

                    // The rest flag is computed only in yoga mode and stays false otherwise.
                    m_yogaMode = isAllSectionsSimple();
                    if (m_yogaMode) {
                        m_yogaHasRest = hasYogaRestFlag();
                    }
                    mVideoManager.setDualPlayerMode(m_yogaMode);
                    // Volumes are applied again once the yoga mode is known, since message 9 only
                    // copies the video volume in yoga mode.
                    m_handler.sendEmptyMessage(9);

                    // Uses mSectionIndex as it stands, 0 for a new layout; a rest section loads no
                    // video here.
                    if (m_sections[mSectionIndex].type == 1) {
                        loadSection();
                    }
                    loadSounds();
                    // A track saved for this course wins over the theme; if neither name is in the
                    // list, the index keeps its value.
                    String savedBgm = m_settings.getBgmName(courseId);
                    if (savedBgm == null) {
                        for (int i = 0; i != mBgmNames.size(); ++i) {
                            if (mBgmNames.get(i).equals(m_theme)) {
                                mBgmIndex = i;
                                break;
                            }
                        }
                    } else {
                        for (int i = 0; i != mBgmNames.size(); ++i) {
                            if (mBgmNames.get(i).equals(savedBgm)) {
                                mBgmIndex = i;
                                break;
                            }
                        }
                    }
                }
            });
        }
        // Applies the saved volumes now; for a fresh load it may run before parsing has finished
        // and is repeated from the executor.
        m_handler.sendEmptyMessage(9);
    }

    /**
     * Builds "n/N " with a one-based group number, one further for rest screens, which name the
     * next group. Example with six groups and index 2: type 1 gives "3/6 ", type 2 gives "4/6 ".
     */
    private String formatSectionCount(int type, int index) {
        return String.valueOf((type != 1 ? 2 : 1) + index) + "/" + String.valueOf(m_groups.length) + " ";
    }

    /**
     * For Japanese, titles are normalized to Unicode NFC so decomposed sequences display as
     * composed characters.
     */
    private String localize(String title) {
        String language = mContext.getResources().getConfiguration().locale.getLanguage();
        if (language.equals("ja")) {
            title = Normalizer.normalize(title, Normalizer.Form.NFC);
        }
        return title;
    }

    /**
     * Scales 0..255 to 0..100 with truncation and passes -1 through unchanged. Example: 128 gives
     * 50.
     */
    private int to100(int x) {
        if (x == -1) {
            return x;
        }
        return (int) (x / 255f * 100);
    }

    /**
     * Video half of the readiness handshake. Yoga courses without rest sounds have nothing to
     * load, so they start as soon as the video is ready.
     */
    @Override
    public void onReady() {
        m_isContinuePlay = true;
        if (m_isNeedLoad || (m_yogaMode && !m_yogaHasRest)) {
            m_isNeedLoad = false;
            m_isContinuePlay = false;
            if (mGroupIndex == 0) {
                // The first group in yoga mode starts after a one-second delay.
                if (m_yogaMode) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    m_handler.sendMessageDelayed(msg, 1000);
                } else {
                    m_handler.sendEmptyMessage(0);
                }
            } else {
                m_isReady = true;
                startPlayback();
                if (m_showSlowMotion && mSlowMotionView.getParent() == null) {
                    togglePause();
                    showSlowMotion(m_slowMotionIndex);
                }
            }
        }
        // A restored video is played here if it is not already playing.
        if (m_videoStatus.pendingResume) {
            m_videoStatus.pendingResume = false;
            if (!mVideoManager.isPlaying()) {
                mVideoManager.play();
            }
        }
    }

    /**
     * The rest screen is hidden 300 ms after a video starts.
     */
    @Override
    public void onPlay() {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = 1;
        m_handler.sendMessageDelayed(msg, 300);
    }

    /**
     * The head video has ended, so the progress views return and the course proper begins.
     */
    @Override
    public void onStop() {
        setControlsVisible(false, false);
        startPlayback();
    }

    /**
     * Maps TV remote keys onto the TV buttons through performClick, so they take the same paths as
     * taps; keys are ignored until playback is ready.
     */
    public void onKeyDown(int keyCode) {
        if (!m_isReady) {
            return;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mTvPlayButton.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mTvNextButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                mTvNextButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                mTvPreButton.performClick();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mTvPreButton.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Holds the layout only weakly, so delayed messages still queued don't keep a discarded layout
     * alive; messages for a collected layout are dropped.
     */
    private static class PlayerHandler extends Handler{
        private final WeakReference mRefWeakReference;

        public PlayerHandler(FPlayerLayout owner) {
            mRefWeakReference = new WeakReference(owner);
        }

        /**
         * Handles every message after the normal dispatch, keyed by what: 0 start, 1 progress, 2
         * scripts, 3 section end, 4 finish, 5 hide overlays, 6 seek bars, 7 retry start, 8
         * deferred buttons, 9 volumes.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            FPlayerLayout owner = (FPlayerLayout) mRefWeakReference.get();
            if (owner != null) {
                int what = msg.what;
                switch (what) {
                    case 0:
                        {
                            //Initial load finished: start playing.
                            owner.m_isReady = true;
                            owner.m_scriptMap = SectionUtils.buildScriptMap(owner.m_sections[owner.mSectionIndex]);
                            owner.mTimeProgressBar.setTimes(owner.m_viewTimes);
                            owner.m_lastBgmName = (String) owner.mBgmNames.get(owner.mBgmIndex);
                            owner.mBgmNameText.setText(owner.m_lastBgmName);
                            owner.updateNavButtons();
                            owner.updateSlowButton();
                            owner.startPlayback();
                            if (owner.m_showSlowMotion) {
                                owner.togglePause();
                                owner.showSlowMotion(owner.m_slowMotionIndex);
                            }
                            // The logo goes away 300 ms after the first start.
                            Message logoMsg = Message.obtain();
                            logoMsg.what = 5;
                            logoMsg.arg1 = 0;
                            sendMessageDelayed(logoMsg, 300);
                            break;
                        }
                    // Progress is measured from the section's duration offset. Example: duration 5
                    // s and msec 12000 give 7000. Untimed exercise sections only move the circle
                    // once past that offset.
                    case 1:
                        {
                            //update progress bar.
                            int msec = msg.arg2;
                            float timeUsedInSection = msec - (owner.m_sections[owner.mSectionIndex].duration) * 1000;
                            owner.mTimeProgressBar.setSegmentOffset(owner.mSectionIndex, timeUsedInSection);
                            if (owner.m_sections[owner.mSectionIndex].type == 2) {
                                owner.mRestProgressBar.setText(String.valueOf(owner.mTimerTime));
                                owner.mRestProgressBar.setMax(owner.m_viewTimes[owner.mSectionIndex]);
                                owner.mRestProgressBar.setProgress(timeUsedInSection);
                            } else if (owner.m_sections[owner.mSectionIndex].timed) {
                                owner.mCircleProgressBar.setText(String.valueOf(owner.mTimerTime));
                                owner.mCircleProgressBar.setMax(owner.m_viewTimes[owner.mSectionIndex]);
                                owner.mCircleProgressBar.setProgress(timeUsedInSection);
                            } else if (msec > owner.m_sections[owner.mSectionIndex].duration * 1000) {
                                owner.mCircleProgressBar.setMax(owner.m_viewTimes[owner.mSectionIndex]);
                                owner.mCircleProgressBar.setProgress(timeUsedInSection);
                            }
                            // Progress arrives on multiples of 100 ms, so the countdown loses one
                            // second every tenth message and stops at zero.
                            if (msec % 1000 == 0) {
                                if (owner.mTimerTime != 0) {
                                    --owner.mTimerTime;
                                }
                            }
                            break;
                        }
                    // Runs every record stored at this script time: titles and counter texts for
                    // exercise sections, the rest screen for rest sections, and sound or video
                    // items.
                    case 2:
                        {
                            //Run the scripts scheduled at this time.
                            int msec = msg.arg1;
                            ArrayList records = (ArrayList) owner.m_scriptMap.get(msec);
                            if (records == null) {
                                break;
                            }
                            for (Object record : records) {
                                if (record instanceof ParcelableRecord) {
                                    ParcelableRecord pr = (ParcelableRecord) record;
                                    Logger.debug("FPlayerLayout", "Run script: " + msec);
                                    if (owner.m_sections[owner.mSectionIndex].type == 1) {
                                        if (pr.firstInt == 2) {
                                            owner.mTitleText.setText(owner.formatSectionCount(1, owner.mGroupIndex) + owner.localize(pr.text));
                                        } else if (pr.firstInt == 3) {
                                            owner.mCircleProgressBar.setText(pr.text);
                                        }
                                    } else {
                                        //rest.
                                        owner.mRestIndexText.setText(owner.formatSectionCount(2, owner.mGroupIndex));
                                        // The rest screen shows the next group's first script as
                                        // its title and the image for the current group's action;
                                        // the next group's slow motion availability enables its
                                        // button.
                                        owner.mRestTitleText.setText(owner.localize((owner.m_sections[owner.m_groups[owner.mGroupIndex + 1][0]].scripts.get(0)).text));
                                        DownloadItem item = owner.mMediaControl.getActionItem(owner.mGroupIndex);

                                        ImageManager.loadTaskWithFlags((Activity) owner.mContext, owner.mRestSlowMotionButton, item, DrawableRes.default_image, 1);
                                        owner.mRestSlowMotionButton.setEnabled(owner.mSlowMotionView.hasVideoAt(owner.mGroupIndex + 1));
                                    }
                                } else if (record instanceof MediaItem) {
                                    MediaItem item = (MediaItem) record;
                                    Logger.debug("FPlayerLayout", "Run media: " + msec + ", type: " + item.type);
                                    // Sounds don't play in yoga mode unless the course has rest
                                    // sounds.
                                    if (item.type == 2 && (!owner.m_yogaMode || owner.m_yogaHasRest)) {
                                        if (item.useMediaPlayer) {
                                            owner.mSoundPlayer.loadFile(item.localPath);
                                        } else {
                                            owner.mSoundPlayer.play(item.getFullName());
                                        }
                                    } else if (item.type == 1) {
                                        // Each video start records where the script walk and
                                        // progress stand, which saveState uses to resume this
                                        // video.
                                        owner.mVideoManager.play();
                                        owner.m_videoStatus.scriptIndex = owner.mScriptIndex;
                                        owner.m_videoStatus.elapsedTime = owner.mElapsedTime;
                                        owner.m_videoStatus.offset = owner.mTimeProgressBar.getOffset();
                                        owner.m_videoStatus.progress = owner.mCircleProgressBar.getProgress();
                                        owner.m_videoStatus.text = owner.mCircleProgressBar.getText();
                                    } else {
                                        Logger.error("FPlayerLayout", "Wrong file!");
                                    }
                                } else {
                                    Logger.error("FPlayerLayout", "Illegal object!");
                                }
                            }
                            break;
                        }
                    // Section end: inside a group, the first section hands over to the second
                    // unless there is none; after the second, or a group with no second, the next
                    // group starts. After the last group playback finishes.
                    case 3:
                        //move to next section
                        Logger.info("FPlayerLayout", "Move to next of section " + owner.mSectionIndex);
                        owner.m_restoring = false;
                        if (owner.hasNextSection()) {
                            if (owner.m_sections[owner.mSectionIndex].type == 1) {
                                ++owner.m_sectionCountDone;
                                owner.accumulateTime(owner.mGroupIndex);
                                int secondIndex = owner.m_groups[owner.mGroupIndex][1];
                                // A group with no distinct second section moves on through
                                // moveSectionWithSave, which reports the move and reloads
                                // everything itself.
                                if (owner.m_groups[owner.mGroupIndex][0] == owner.m_groups[owner.mGroupIndex][1] || secondIndex == -1) {
                                    owner.moveSectionWithSave(true, false);
                                    break;
                                } else {
                                    owner.mSectionIndex = secondIndex;
                                }
                            } else {
                                // A second section has ended, so its full elapsed seconds go to
                                // the course time, with no duration offset.
                                ++owner.mGroupIndex;
                                owner.mSectionIndex = owner.m_groups[owner.mGroupIndex][0];
                                owner.m_courseTime += owner.mElapsedTime / 1000;
                            }

                            owner.resetPlayback();
                            owner.updateNavButtons();
                            owner.updateSlowButton();
                            if (owner.m_sections[owner.mSectionIndex].type == 1) {
                                // When the course type is 1 and hasSlowMotion returns true,
                                // MediaControl continues from here and the rest of this step is
                                // skipped.
                                if (owner.mMediaControl.getCourseInfo().firetvTrial == 1
                                        && owner.mMediaControl.hasSlowMotion()) {
                                    break;
                                }
                                owner.mVideoManager.setSuppressPrepareNext(false);
                                owner.loadSection();
                                owner.mRestProgressBar.setProgress(0);
                            } else {
                                // A rest section has no video to report ready, so the video side
                                // of the handshake is marked done for the sound notification below
                                // to start it.
                                if (owner.m_sections[owner.mSectionIndex].type == 2) {
                                    owner.mVideoManager.setSuppressPrepareNext(true);
                                    owner.mRestView.setVisibility(VISIBLE);
                                    owner.mCircleProgressBar.setProgress(0);
                                    owner.m_isContinuePlay = true;
                                }
                            }
                            owner.m_scriptMap = SectionUtils.buildScriptMap(owner.m_sections[owner.mSectionIndex]);

                            owner.mSoundPlayer.notifyListenerAllLoaded();
                        } else {
                            // The last group's time and count are banked before the finish is
                            // reported.
                            owner.m_sectionCountDone++;
                            owner.accumulateTime(owner.mGroupIndex);
                            owner.resetPlayback();
                            sendEmptyMessage(4);
                        }
                        break;
                    // Hands an empty result Intent to MediaControl.
                    case 4:
                        Logger.info("FPlayerLayout", "Play over");
                        //play over.
                        Intent data = new Intent();
                        owner.mMediaControl.onFinish(data);
                        break;
                    // arg1 0 removes the logo for good; arg1 1 hides the rest screen.
                    case 5:
                        {
                            int type = msg.arg1;
                            if (type == 0) {
                                //Remove logo view.
                                owner.removeView(owner.mLogoView);
                                owner.mLogoView = null;
                            } else if (type == 1) {
                                //hide rest view
                                owner.mRestView.setVisibility(GONE);
                            }
                            break;
                        }
                    // Moving the bars fires their listeners, so the saved volumes are applied as
                    // well.
                    case 6:
                        //Set seek bars' state.
                        int r = owner.m_lastColor >> 16;
                        int g = (owner.m_lastColor >> 8) % 256;
                        int b = owner.m_lastColor % 256;
                        owner.mCountSeekBar.setProgress(r);
                        owner.mExplainSeekBar.setProgress(g);
                        owner.mBgmSeekBar.setProgress(b);
                        break;
                    // Polled from startPlayback while the host is in the background.
                    case 7:
                        owner.startPlayback();
                        break;
                    // Example: clicks at 0 s and 1 s leave a count of 2; the message at 2 s brings
                    // it to 1, and the one at 3 s to 0, which refreshes the buttons.
                    case 8:
                        --owner.m_messageCount;
                        if (owner.m_messageCount == 0) {
                            //Update buttons' state.
                            owner.updateButtons();
                        }
                        break;
                    // Decodes the stored volume triple. Example 0xFF8040: countdown 1.0,
                    // explanation 128/255 about 0.50, and music 64 sent to the service as about
                    // 0.25; the video volume is copied only in yoga mode.
                    case 9:
                        owner.m_lastColor = owner.m_settings.getSoundVolume();
                        int r1 = owner.m_lastColor >> 16;
                        int g1 = (owner.m_lastColor >> 8) % 256;
                        int b1 = owner.m_lastColor % 256;
                        SoundManager.countdownVolume = r1 / 255f;
                        owner.mSoundPlayer.setVolume(g1 / 255f);
                        if (owner.m_yogaMode) {
                            VideoManager.volume = SoundManager.volume;
                            owner.mVideoManager.applyVolume();
                        }
                        owner.setBgmVolume(b1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
