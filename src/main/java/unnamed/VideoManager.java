/*
 * Runs two MediaPlayers on one SurfaceView. In queue mode it plays videoList gaplessly; in dual
 * mode it starts a video track and a separate audio track together. In queue mode, setData
 * prepares the first item asynchronously, onPrepared reports onReady once, and each play call
 * advances offset and moves the surface to the other player, while prepareNext loads the following
 * item into the idle player on a background executor. A head clip can run first on a player taken
 * from a SlowMotionView. play, resume and playHeadVideo retry every 50 ms on the main looper until
 * surfaceCreated sets surfaceReady.
 */
package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;

import jp.velberia.fitness.fitness.BaseApplication;

public class VideoManager implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener
        , MediaPlayer.OnCompletionListener {


    public interface PlaybackListener {
        void onReady();
        void onPlay();
        void onStop();
    }

    /**
     * Set by create() and cleared by release().
     */
    public static VideoManager instance;
    public PlaybackListener listener;
    public SurfaceView surfaceView;
    public ArrayList videoList = new ArrayList<>();  // 视频列表
    public int currentIndex = 0;  // 当前视频数组索引
    /**
     * Starts at -1 so that the first play() raises it to 0, which starts the player prepared by
     * setData instead of swapping players.
     */
    public int offset = -1;
    public boolean pendingFirstPrepare;  // 看是否需要第一次播放时处理 onPrepared()
    public int preparedCount; // 双路播放时候 准备好的MediaPlayer 数量
    public boolean dualPlayerMode;  // 进入瑜伽双路媒体播放模式
    public boolean secondCompleted; // 是否第二路音频播放完成
    public boolean surfaceReady;    //  surface 是否已创建
    public boolean released;
    /**
     * Static, so it is shared by every instance. Only applyVolume uses it, and only in dual mode;
     * the constructor mutes both players.
     */
    public static float volume = 1.0f;  // 外部传入变量 - 媒体播放音量

    public boolean playingHead;  // 是否正在播放开头视频
    public boolean stopped;
    public SlowMotionView slowMotionView;  // 提供开头视频播放器的控件
    public boolean nextBorrowed;   // 备用 MediaPlayer 是否已被借出
    public String currentPath = "";
    public boolean loopEnabled;
    public boolean suppressPrepareNext;  // 为 true 时 onPrepared() 不设置下一个播放器

    public MediaPlayer[] players;
    public MediaPlayer activePlayer; // 当前正在使用的媒体播放器
    public Handler handler;

    /**
     * Replaces the static instance on each call.
     */
    public static VideoManager create(SurfaceView surfaceView, PlaybackListener listener) {
        instance = new VideoManager(surfaceView, listener);
        return instance;
    }

    public void setDualPlayerMode(boolean b) {
        this.dualPlayerMode = b;
    }

    /**
     * Ends the head clip and hands its player back through slowMotionView.resetMediaPlayer.
     * players[0] becomes active again, and onStop fires even if the surface is gone; in that case
     * surfaceCreated reattaches the display later.
     */
    public void stopHeadPlayback() {
        playingHead = false;
        stopped = true;
        if (activePlayer.isPlaying()) {
            activePlayer.stop();
        }
        // Removing the listener stops the returned head player from calling onCompletion here
        // again.
        activePlayer.setOnCompletionListener(null);
        activePlayer = players[0];
        slowMotionView.resetMediaPlayer();
        listener.onStop();
        if (!surfaceReady) return;
        try {
            activePlayer.setDisplay(surfaceView.getHolder());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void applyVolume() {
        if (released) return;
        if (dualPlayerMode) {
            players[0].setVolume(volume, volume);
            players[1].setVolume(volume, volume);
        }
    }

    public int getPlaybackPosition() {
        // For example, with currentIndex 3 this is 2 before any play, 3 after the first play and 4
        // after the second.
        return currentIndex + offset;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPlayingHead() {
        return playingHead;
    }

    public boolean isPlaying() {
        // In dual mode only the video player is checked, so a finished audio track does not count.
        if (dualPlayerMode && !playingHead) {
            return players[0].isPlaying();
        } else {
            return activePlayer.isPlaying();
        }
    }

    /**
     * 借出备用 MediaPlayer
     */
    public MediaPlayer borrowMediaPlayer() {
        // 进入双路播放模式 不需要备用 MediaPlayer
        if (dualPlayerMode) return null;
        // While this flag is set, onPrepared does not chain the spare behind the active player.
        // recallMediaPlayer clears it.
        nextBorrowed = true;
        MediaPlayer mediaPlayer = players[0];
        // The spare is whichever player is not active.
        if (activePlayer == players[0]) mediaPlayer = players[1];
        // Detached and reset, so the borrower gets a player in the idle state.
        mediaPlayer.setDisplay(null);
        mediaPlayer.reset();
        return mediaPlayer;
    }

    /**
     * 只是暂停视频播放
     */
    public void pause() {
        if (released) return;
        if (playingHead) {
            activePlayer.pause();
            return ;
        }
        if (dualPlayerMode) {
            players[0].pause();
            players[1].pause();
        } else {
            activePlayer.pause();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playingHead) {
            stopHeadPlayback();
            return;
        }
        // Only the second player's completion is recorded. In dual mode that player is the audio
        // track, and resume uses the flag to avoid restarting it.
        if (mp == players[1]) {
            secondCompleted = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (released) return;
        if (dualPlayerMode) {
            // Dual mode waits for both prepareAsync callbacks: video brings the count to 1, audio
            // to 2, then it resets to 0 and onReady fires once per pair.
            preparedCount++;
            if (preparedCount == 2) {
                preparedCount = 0;
                listener.onReady();
            }
        } else {
            // The first prepare after setData only reports readiness. Later prepares chain the
            // other player with setNextMediaPlayer, so it takes over when the active one
            // completes.
            if (pendingFirstPrepare) {
                pendingFirstPrepare = false;
                listener.onReady();
            } else {
                if (nextBorrowed || suppressPrepareNext) return;
                try {
                    // A failure here is logged and ignored, and no next player is chained.
                    activePlayer.setNextMediaPlayer(activePlayer == players[0] ? players[1] : players[0]);
                    Logger.debug("VideoManager", "#prepareNext over");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public VideoManager(SurfaceView sv, PlaybackListener listener) {
        surfaceView = sv;
        players = new MediaPlayer[2];
        players[0] = new MediaPlayer();
        players[1] = new MediaPlayer();
        // Both players start muted and report their prepare events to this object; players[0] is
        // the first active player.
        players[0].setVolume(0, 0);
        players[1].setVolume(0, 0);
        players[0].setOnPreparedListener(this);
        players[1].setOnPreparedListener(this);
        activePlayer = players[0];
        // Surface callbacks drive surfaceReady, which play, resume and playHeadVideo wait for.
        surfaceView.getHolder().addCallback(this);
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    public void play() {
        if (released) return;
        if (!surfaceReady) {
            // Retries every 50 ms until the surface exists; a release in the meantime ends the
            // retries through the released check.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, 50);
            return;
        }
        try {
            if (dualPlayerMode) {
                // Cleared because both tracks start again from here.
                secondCompleted = false;
                players[0].start();
                players[1].start();
            } else {
                offset++;
                // On the first call the setData player starts, and prepareNext loads the next item
                // into the other player.
                if (offset == 0) {
                    activePlayer.start();
                    prepareNext();
                } else {
                    // On later calls the current player is paused and the surface moves to the
                    // other player, which prepareNext already loaded. That player starts unless
                    // setNextMediaPlayer has already started it, and the player just left is
                    // loaded with the item after. For example, with 3 items and currentIndex 0,
                    // the second play shows item 1 on players[1] and loads item 2 into players[0].
                    activePlayer.pause();
                    MediaPlayer mediaPlayer = players[0];
                    if (activePlayer == players[0]) mediaPlayer = players[1];
                    activePlayer.setDisplay(null);
                    activePlayer = mediaPlayer;
                    activePlayer.setDisplay(surfaceView.getHolder());
                    prepareNext();
                    if (!activePlayer.isPlaying()) {
                        activePlayer.start();
                    }
                    // Returns before onPlay, so in queue mode the listener hears onPlay only for
                    // the first play call.
                    return;
                }
            }
            listener.onPlay();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error("VideoManager", "#play exception!");
        }
    }

    /**
     * 借用 SlowMotionView 的MediaPlayer 播放开头视频
     */
    public void playHeadVideo(String path, SlowMotionView view) {
        if (released) return;
        slowMotionView = view;
        // If the view has no player to lend, the head clip is skipped with only a warning.
        if (!slowMotionView.hasPlayer()) {
            Logger.warn("VideoManager", "Can't borrow media player from slow motion view");
            return ;
        }
        if (!surfaceReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playHeadVideo(path, view);
                }
            }, 50);
            return;
        }
        // The borrowed player becomes active, and its completion goes to onCompletion, which calls
        // stopHeadPlayback.
        activePlayer = slowMotionView.takePlayer();
        activePlayer.setOnCompletionListener(this);
        playingHead = true;
        try {
            activePlayer.setDataSource(FileUtils.getVideoDir() + path);
            // Prepares synchronously, then detaches both own players so only the head clip draws
            // on the surface.
            activePlayer.prepare();
            activePlayer.start();
            players[0].setDisplay(null);
            players[1].setDisplay(null);
            activePlayer.setDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file restores normal playback. An IllegalStateException is only logged,
            // and playingHead stays true.
            stopHeadPlayback();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error("VideoManager", "#playHeadVideo exception!");
        }
    }

    /**
     * 准备下一个 MediaPlayer
     */
    public final void prepareNext() {
        if (released) return;
        // 是否已经是最后一个了
        if (currentIndex +offset >= videoList.size() - 1) return ;
        final MediaItem item = (MediaItem) videoList.get(currentIndex + offset + 1);
        // Runs on the executor because prepare() blocks. The target player is chosen inside the
        // task, based on whichever player is active when the task runs.
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VideoManager", "#prepareNext change next to: "
                        + (activePlayer == players[1] ? "first" : "second"));
                if (activePlayer == players[0]) {
                    players[1].reset();
                    try {
                        // Path and looping are kept so that recallMediaPlayer can reload this same
                        // item. Items with playMode 2 or 3 loop.
                        currentPath = FileUtils.getVideoDir() + item.getFullName();
                        players[1].setDataSource(currentPath);
                        players[1].prepare();
                        loopEnabled = (item.playMode == 2) || (item.playMode == 3);
                        players[1].setLooping(loopEnabled);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }  catch (IllegalStateException e) {
                        e.printStackTrace();
                        Logger.error("VideoManager", "#prepareNext second exception!");
                    }
                } else {
                    players[0].reset();
                    try {
                        currentPath = FileUtils.getVideoDir() + item.getFullName();
                        players[0].setDataSource(currentPath);
                        players[0].prepare();
                        loopEnabled = (item.playMode == 2) || (item.playMode == 3);
                        players[0].setLooping(loopEnabled);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Logger.error("VideoManager", "#prepareNext first exception!");
                    }
                }
            }
        });
    }
    /**
     * Takes back a borrowed spare. It detaches the surface right away, then on the executor clears
     * nextBorrowed and reloads the item from the last prepareNext.
     */
    public void recallMediaPlayer(final MediaPlayer mp) {
        mp.setSurface(null);
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                nextBorrowed = false;
                mp.reset();
                try {
                    mp.setDataSource(currentPath);
                    mp.prepare();
                    mp.setLooping(loopEnabled);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Logger.error("VideoManager", "#recallMediaPlayer exception!");
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // In dual mode the video player draws; in every other case, including a head clip, the
        // active player draws.
        if (dualPlayerMode && !playingHead) {
            players[0].setDisplay(holder);
        } else {
            activePlayer.setDisplay(holder);
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only clears the flag, so pending play and resume calls keep retrying until the surface
        // returns.
        surfaceReady = false;
    }

    public void release() {
        // The head clip is stopped first so the borrowed player goes back before released is set
        // and both players are freed.
        if (playingHead) {
            stopHeadPlayback();
        }
        released = true;
        if (players[0] != null) {
            if (players[0].isPlaying()) {
                players[0].stop();
            }
            players[0].release();
            players[0] = null;
        }
        if (players[1] != null) {
            if (players[1].isPlaying()) {
                players[1].stop();
            }
            players[1].release();
            players[1] = null;
        }
        activePlayer = null;
        // Clears the static handle so create() must be called again.
        instance = null;
    }

    /**
     * 重置 players, 展示界面
     */
    public void reset() {
        // Returns both players to idle and detaches them, so setData or setYogaData is needed
        // before playing again. currentIndex and offset are left unchanged.
        if (released) return;
        if (players[0] != null) {
            if (players[0].isPlaying()) {
                players[0].stop();
            }
            players[0].reset();
            players[0].setDisplay(null);
        }
        if (players[1] != null) {
            if (players[1].isPlaying()) {
                players[1].stop();
            }
            players[1].reset();
            players[1].setDisplay(null);
        }
        activePlayer = players[0];
        if (surfaceReady) {
            activePlayer.setDisplay(surfaceView.getHolder());
        }
    }

    public void resume() {
        if (released) return;
        if (!surfaceReady) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            }, 50);
            return;
        }
        // A head clip resumes first. In dual mode the audio restarts only if it has not finished.
        // Otherwise the active player restarts with the surface reattached.
        if (playingHead) {
            activePlayer.setDisplay(surfaceView.getHolder());
            activePlayer.start();
        } else if (dualPlayerMode) {
            players[0].setDisplay(surfaceView.getHolder());
            players[0].start();
            if (!secondCompleted) {
                players[1].start();
            }
        } else {
            activePlayer.setDisplay(surfaceView.getHolder());
            activePlayer.start();
        }
    }

    /**
     * An empty list is stored but nothing is loaded. Otherwise the item at currentIndex is
     * prepared asynchronously on the active player, and pendingFirstPrepare makes onPrepared fire
     * onReady. setDataSource needs the player to be idle.
     */
    public synchronized void setData(ArrayList list) {
        if (released) return;
        this.videoList = list;
        if (videoList.size() == 0) return;
        String path = FileUtils.getVideoDir() + ((MediaItem) videoList.get(currentIndex)).getFullName();
        try {
            activePlayer.setDataSource(path);
            pendingFirstPrepare = true;
            activePlayer.prepareAsync();
            // 当前视频的播放类型不为 1 时循环播放
            if (((MediaItem) videoList.get(currentIndex)).playMode != 1) {
                activePlayer.setLooping(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error("VideoManager", "#setData exception!");
        }
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // Resetting offset to -1 makes the next play() a first start. Call this before setData,
        // which reads currentIndex.
        offset = -1;
    }

    public void setSuppressPrepareNext(boolean b) {
        suppressPrepareNext = b;
    }

    /**
     * 传入视频数据以及相对应的音频数据
     */
    public void setYogaData(MediaItem videoItem, MediaItem audioItem) {
        if (released) return;
        // 判断播放音频文件是否正确
        if (audioItem.fileType != 2) {
            Logger.error("VideoManager", "#setYogaData audio file error!");
        }
        // The completion listener on the audio player lets onCompletion set secondCompleted. Video
        // comes from the video directory and audio from the audio directory, and onReady fires
        // once both are prepared.
        players[1].setOnCompletionListener(this);
        String videoPath = FileUtils.getVideoDir() + videoItem.getFullName();
        String audioPath = FileUtils.getAudioDir() + audioItem.getFullName();
        try {
            players[0].setDataSource(videoPath);
            players[1].setDataSource(audioPath);
            players[0].prepareAsync();
            players[1].prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.error("VideoManager", "#setYogaData exception!");
        }
    }
}
