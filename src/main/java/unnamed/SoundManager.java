/*
 * Plays short clips from a SoundPool keyed by file name, and plays one longer file either through
 * MediaPlayer or through a MediaExtractor, MediaCodec and AudioTrack decode loop on the
 * application executor. setUseMediaPlayer picks the path and creates its objects, so it must run
 * before loadFile, pause, resume, stopAll or release. Load results arrive in the SoundPool
 * listener, which reports to SoundLoadCallback once loadStatus has as many entries as soundIds.
 * The countdown clips (1s.mp3, 321_start.mp3 and names starting with "count") get their own volume
 * and priority, and updateSounds does not unload them. The static volume values are shared across
 * instances.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseBooleanArray;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.velberia.fitness.fitness.BaseApplication;

public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    public interface SoundLoadCallback {
        void onAllSoundsLoaded();
        void onSoundLoadFailed(String str);
    }

    /**
     * Used by play(String) only for countdown names; every other name, and the long-file player,
     * uses volume.
     */
    public static float countdownVolume = 1.0f;
    public AudioTrack audioTrack;
    public String basePath;
    public SoundLoadCallback listener;
    public AtomicBoolean stopFlag;
    /**
     * Maps a file name relative to basePath to the Integer sound id from SoundPool.load.
     */
    public final HashMap soundIds = new HashMap();
    /**
     * Maps a sound id to whether its load succeeded. Its size is compared with soundIds to tell
     * when every started load has finished.
     */
    public SparseBooleanArray loadStatus = new SparseBooleanArray();
    public Condition condition;
    public MediaCodec mediaCodec;
    public MediaExtractor mediaExtractor;
    public MediaPlayer mediaPlayer;
    /**
     * Set by onPrepared and cleared on completion, stop and release; resume restarts MediaPlayer
     * only while it is true.
     */
    public boolean playing = false;
    /**
     * Stream ids returned by SoundPool.play, kept so stopAll can stop each of them.
     */
    public ArrayList playingStreams = new ArrayList();
    public SoundPool soundPool;
    public Lock lock;
    /**
     * Defaults to true, but mediaPlayer stays null until setUseMediaPlayer(true) creates it.
     */
    public boolean useMediaPlayer = true;
    public static SoundManager instance;
    public static float volume = 1.0f;

    /**
     * 释放音频处理资源
     */
    public final void releaseDecodeResources() {
        // Runs on the executor and takes the lock, so it waits until the decode loop finishes its
        // current pass. signalAll wakes a loop paused in await; on its next pass that loop finds
        // audioTrack null and exits.
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                lock.lock();
                condition.signalAll();
                // The null checks make repeated calls harmless, because each object is released
                // once and then cleared.
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                    mediaCodec = null;
                }

                if (mediaExtractor != null) {
                    mediaExtractor.release();
                    mediaExtractor = null;
                }

                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                lock.unlock();
            }
        });
    }

    /**
     * Runs synchronously up to codec start, so an IOException from setDataSource or
     * createDecoderByType reaches loadFile. The feed and drain loop then runs on the executor. It
     * needs stopFlag, lock and condition from setUseMediaPlayer(false).
     */
    public final void prepareDecoder(String path) throws IOException {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(path);

        // Only the first track is read and selected, and its sample rate sizes the AudioTrack.
        final MediaFormat format = mediaExtractor.getTrackFormat(0);
        String mime = format.getString(MediaFormat.KEY_MIME);
        mediaExtractor.selectTrack(0);
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        mediaCodec = MediaCodec.createDecoderByType(mime);
        mediaCodec.configure(format, null, null, 0);

        if (null == mediaCodec) {
            return;
        }
        mediaCodec.start();

        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The input array is fetched once, and the output array is fetched again only on
                // INFO_OUTPUT_BUFFERS_CHANGED.
                ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                // Output is opened as 16-bit PCM, mono or stereo to match the source, at the source
                // sample rate.
                int channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                        ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int minSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT, minSize, AudioTrack.MODE_STREAM);
                // Starts at the current static volume; setVolume changes it later.
                audioTrack.setStereoVolume(volume, volume);
                audioTrack.play();

                // Each pass holds the lock for one input feed and one output drain, so pause,
                // resume and release act between passes.
                while (!stopFlag.get()) {
                    lock.lock();
                    // A null audioTrack means releaseDecodeResources has already run.
                    if (null == audioTrack) {
                        lock.unlock();
                        break;
                    }

                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                        try {
                            // await gives up the lock until resume or releaseDecodeResources calls
                            // signalAll; the pass then ends and the loop checks its state again.
                            condition.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Waits up to 1000 microseconds for a free input buffer; a negative index
                        // skips feeding on this pass.
                        int inputBufferIndex = mediaCodec.dequeueInputBuffer(1000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer buffer = inputBuffers[inputBufferIndex];
                            int sampleSize = mediaExtractor.readSampleData(buffer, 0);
                            // A negative sample size means the extractor is exhausted; an empty
                            // buffer flagged end-of-stream lets the decoder flush and later mark
                            // its last output.
                            if (sampleSize < 0) {
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            } else {
                                mediaCodec.queueInputBuffer(inputBufferIndex, 0, sampleSize, mediaExtractor.getSampleTime(), 0);
                                mediaExtractor.advance();
                            }
                        }

                            // An output buffer is drained on every pass, whether or not an input
                            // buffer was obtained.
                            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(info, 1000);
                            switch (outputBufferIndex) {
                                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                    outputBuffers = mediaCodec.getOutputBuffers();
                                    break;
                                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                    MediaFormat outputFormat = mediaCodec.getOutputFormat();
                                    // Only the sample rate of the new format is applied, as the
                                    // playback rate of the existing track.
                                    audioTrack.setPlaybackRate(outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                                    break;
                                case MediaCodec.INFO_TRY_AGAIN_LATER:
                                    break;
                                default:
                                    // A non-negative index is a decoded buffer; its bytes lie in
                                    // [offset, offset+size), e.g. offset 0 and size 4096 copies
                                    // 4096 bytes.
                                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                                    byte[] outData = new byte[info.size];
                                    outputBuffer.limit(info.offset + info.size);
                                    outputBuffer.position(info.offset);
                                    outputBuffer.get(outData);
                                    outputBuffer.clear();
                                    // In MODE_STREAM this write blocks until the data is queued,
                                    // which paces decoding to playback.
                                    audioTrack.write(outData, 0, info.size);
                                    if (!stopFlag.get()) {
                                        mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                                    }
                                    break;
                            }
                            // The break skips the unlock at the end of the loop body, so the lock
                            // is released here first.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                lock.unlock();
                                break;
                            }
                    }
                    lock.unlock();
                }
                // When the stream ends naturally, resources are freed here. release sets stopFlag
                // and frees them itself.
                if (!stopFlag.get()) {
                    releaseDecodeResources();
                }
            }
        });
    }

    /**
     * Stores the new manager in the static instance, which release clears.
     */
    public static SoundManager create(SoundManager.SoundLoadCallback soundLoadCallback) {
        instance = new SoundManager(soundLoadCallback);
        return instance;
    }

    public SoundManager(SoundManager.SoundLoadCallback soundLoadCallback) {
        this.listener = soundLoadCallback;
        // At most 3 streams play at once on the music stream type (3 is
        // AudioManager.STREAM_MUSIC), with default quality.
        this.soundPool = new SoundPool(3, 3, 0);
        // File names are appended to basePath directly, with no separator added.
        this.basePath = FileUtils.getAudioDir();

        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                // A nonzero status is a failure. The id is still recorded, as false, so it counts
                // toward completion.
                if (status != 0) {
                    Logger.error("SoundManager", "Sound load error: " + status + "(id: " + soundId + ")");
                    loadStatus.put(soundId, false);
                    // Finds the name for the failed id by reverse lookup and reports only the
                    // first match.
                    synchronized (soundIds) {
                        Iterator iterator = soundIds.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            if ((Integer) entry.getValue() == soundId) {
                                listener.onSoundLoadFailed((String) entry.getKey());
                                break;
                            }
                        }
                    }
                } else {
                        Logger.info("SoundManager", "Sound load ok: " + soundId);
                        loadStatus.put(soundId, true);
                    }
                    // Runs after both success and failure. For example, with three names mapped,
                    // the third callback makes both sizes 3 and fires onAllSoundsLoaded; it can
                    // fire again after later loads finish.
                    if (loadStatus.size() == soundIds.size()) {
                        Logger.info("SoundManager", "All sounds load over");
                        listener.onAllSoundsLoaded();
                    }
                }
            });
    }

    public void notifyListenerAllLoaded() {
        this.listener.onAllSoundsLoaded();
    }

    /**
     * Returns false for a name already mapped or when SoundPool.load returns 0. True only means
     * the load started; its result comes through the listener.
     */
    public boolean loadSound(String str) {
        if (soundIds.containsKey(str)) {
            return false;
        }

        int soundId = this.soundPool.load(basePath + str, 1);
        if (soundId == 0) {
            Logger.error("SoundManager", "#setData sound load failed: " + str);
            return false;
        }

        Logger.info("SoundManager", "#setData Sound id: " + soundId);
        this.soundIds.put(str, soundId);
        return true;
    }

    /**
     * Makes the pool hold the countdown clips plus the non-skipped items of mediaList. It unloads
     * names no longer needed, then starts loads for names not yet mapped. It returns false at the
     * first load that fails; loads already started in this call stay mapped.
     */
    public boolean updateSounds(ArrayList<MediaItem> mediaList) {
        int countSoundsSize = 0;
        for (MediaItem item : mediaList) {
            if (item.skip) {
                continue;
            }
            countSoundsSize++;
        }
        // The count includes items already loaded, so everything can be unloaded even when most
        // would be reused. For example, 200 mapped plus 60 listed gives 260 > 256, so every sound,
        // countdown clips included, is unloaded.
        if (countSoundsSize + this.soundIds.size() > 256) {
            Logger.warn("SoundManager", "#setData sound pool release: " + this.soundIds.size());
            Iterator iterator = this.soundIds.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                this.soundPool.unload((Integer) entry.getValue());
            }
            this.soundIds.clear();
            this.loadStatus.clear();
        }
        // Unload sounds not needed by the new list, keeping the countdown sounds
        ArrayList removedNames = new ArrayList();
        Iterator iterator = this.soundIds.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((!((String) entry.getKey()).equals("321_start.mp3")) && (!((String) entry.getKey()).equals("1s.mp3")) && (!((String) entry.getKey()).startsWith("count")) && (!isSoundInList((String) entry.getKey(), mediaList))) {
                this.soundPool.unload((Integer) entry.getValue());
                // The loadStatus entry goes with the sound, so its size stays comparable with
                // soundIds.
                this.loadStatus.delete((Integer) entry.getValue());
                removedNames.add(entry.getKey());
            }
        }
        // Names are removed after the loop because removing from the map while iterating its entry
        // set would throw ConcurrentModificationException.
        for (Object name : removedNames) {
            this.soundIds.remove(name);
        }
        int totalSize = 0;
        for (MediaItem item : mediaList) {
            if (item.skip) {
                continue;
            }
            String str = item.getFullName();
            // Names already mapped are neither reloaded nor added to totalSize.
            if (this.soundIds.containsKey(str)) {
                continue;
            }
            // totalSize is used only for the log line and the zero check below.
            totalSize = (int) (totalSize + item.size);
            int soundId = this.soundPool.load(basePath + str, 1);
            if (soundId == 0) {
                Logger.error("SoundManager", "#setData sound load failed: " + str);
                return false;
            }
            Logger.info("SoundManager", "#setData Sound id: " + soundId);
            this.soundIds.put(item.getFullName(), soundId);
        }
        Logger.warn("SoundManager", "All sound size: " + totalSize);
        // When nothing new was loaded, no load callback follows, so completion is reported here. A
        // new item whose size is 0 also leaves totalSize at 0.
        if (totalSize == 0) {
            this.listener.onAllSoundsLoaded();
        }
        return true;
    }

    public final float getVolumeFor(String str) {
        // Countdown clips use countdownVolume; every other name uses volume.
        return (str.equals("1s.mp3") || str.startsWith("count") || str.equals("321_start.mp3")) ? countdownVolume : volume;
    }

    public final boolean isSoundInList(String str, ArrayList<MediaItem> mediaList) {
        for (MediaItem item : mediaList) {
            // Skipped items never match, so their sounds get unloaded by updateSounds.
            if (item.skip || !str.equals(item.getFullName())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * reset returns the player to idle so loadFile can set a new source. Clearing playing stops
     * resume from restarting it.
     */
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        if (null == mediaPlayer) {
            return;
        }
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when prepareAsync from loadFile finishes, so playback starts without an explicit play
     * call.
     */
    public void onPrepared(MediaPlayer mp) {
        if (null != mediaPlayer) {
            playing = true;
            mediaPlayer.start();
        }
    }

    public void pause() {
        // autoPause pauses every SoundPool stream, and autoResume in resume restarts them.
        soundPool.autoPause();
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else if (null != audioTrack && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            // A paused track makes the decode loop wait on condition until resume signals it.
            audioTrack.pause();
        }
    }

    public void play(String str) {
        float v = getVolumeFor(str);
        this.playSound(str, v, v, 0);
    }

    public void play(String str, float v1, float v2) {
        this.playSound(str, v1, v2, 0);
    }

    /**
     * In SoundPool a higher number means higher priority, so with all 3 streams busy, general
     * sounds (10) outrank 321_start.mp3 and count clips (5), and those outrank 1s.mp3 (1). A loop
     * value of 0 plays once, at rate 1.0. Names not mapped are ignored.
     */
    public void playSound(String str, float v1, float v2, int loop) {
        int priority = 10;
        if (str.equals("1s.mp3")) {
            priority = 1;
        } else if (str.equals("321_start.mp3") || str.startsWith("count")) {
            priority = 5;
        }

        Logger.info("SoundManager", "#play: " + str);
        if (soundIds.get(str) == null) {
            return;
        }
        int i = (Integer) soundIds.get(str);
        if (soundIds.get(str) != null) {
            int soundId = this.soundPool.play(i, v1, v2, priority, loop, 1.0f);
            // Each stream id is recorded once, for stopAll.
            if (!this.playingStreams.contains(soundId)) {
                this.playingStreams.add(soundId);
            }
        }
    }

    public void resume() {
        soundPool.autoResume();
        if (useMediaPlayer) {
            if (mediaPlayer != null && playing) {
                try {
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else if (null != audioTrack && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
            // Restarting the track and signalling must happen under the lock, which
            // condition.signalAll requires. This wakes the decode loop from await.
            BaseApplication.executor.execute(new Runnable() {
                @Override
                public void run() {
                    lock.lock();
                    audioTrack.play();
                    condition.signalAll();
                    lock.unlock();
                }
            });
        }
    }

    /**
     * Stops and forgets every recorded stream. MediaPlayer is stopped and reset to idle, ready for
     * loadFile. In decode mode stopFlag stays false, so the loop exits on finding audioTrack null
     * and calls releaseDecodeResources again, which finds everything already cleared.
     */
    public void stopAll() {
        soundPool.autoPause();
        Iterator iterator = this.playingStreams.iterator();
        while (iterator.hasNext()) {
            int intValue = (Integer) iterator.next();
            this.soundPool.stop(intValue);
        }
        this.playingStreams.clear();
        if (useMediaPlayer) {
            if (this.mediaPlayer != null) {
                try {
                    playing = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            releaseDecodeResources();
        }
    }

    public void release() {
        // After release the SoundPool cannot load or play again, so this manager cannot be reused.
        soundPool.release();
        soundIds.clear();
        loadStatus.clear();
        playingStreams.clear();
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                playing = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            // Setting stopFlag first makes the loop exit at its next check without freeing
            // resources itself, leaving that to the call below.
            stopFlag.set(true);
            releaseDecodeResources();
        }
        instance = null;
    }

    /**
     * setDataSource needs an idle player, so it is always reset here first. Errors are only printed.
     */
    public void loadFile(String filePath) {
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                // In decode mode a new extractor, codec and loop are set up on each call, and
                // playback starts at once with no prepared callback.
                prepareDecoder(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True creates a new MediaPlayer at the current volume, with this manager as its prepared and
     * completion listener. False creates the stop flag, lock and condition that the decode loop
     * and resume use.
     */
    public void setUseMediaPlayer(boolean enable) {
        this.useMediaPlayer = enable;
        if (enable) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } else {
            stopFlag = new AtomicBoolean(false);
            lock = new ReentrantLock();
            condition = lock.newCondition();
        }
    }

    public void setVolume(float volumeVal) {
        // volume is static, so the change applies to every instance and to later play calls for
        // non-countdown names. It is also pushed to the active player or track.
        volume = volumeVal;
        if (useMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } else if (audioTrack != null) {
            audioTrack.setStereoVolume(volume, volume);
        }
    }
}
