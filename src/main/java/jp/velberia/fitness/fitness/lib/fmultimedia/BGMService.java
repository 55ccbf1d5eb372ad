/*
 * Started service that plays looping background music, driven entirely by intent extras. Each
 * onStartCommand applies volume, then a new track (a raw resource by bgm_id, otherwise an mp3 by
 * bgm_name), then resume, pause and stop, in that order, so one intent can combine them. The
 * single MediaPlayer is created in onCreate and released on stop or destroy. After release the
 * field is null and the play, volume and control paths skip it.
 */
package jp.velberia.fitness.fitness.lib.fmultimedia;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.IOException;

import unnamed.FileUtils;
import unnamed.Logger;

public class BGMService extends Service {
    private MediaPlayer player;
    /**
     * True while paused by bgm_pause: a paused player reports not playing but still holds a data
     * source, so starting a new track must stop and reset it as well.
     */
    private boolean paused = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void playRawResource(int resId) {
        if (player == null)
            return;
        try {
            // setDataSource needs an idle player, so a playing or paused one is stopped and reset
            // first.
            if (player.isPlaying() || paused) {
                player.stop();
                player.reset();
            }
            // Builds an android.resource URI so that a raw resource id can go through
            // setDataSource.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + resId);
            player.setDataSource(BGMService.this, uri);
            player.prepare();
            player.start();
            player.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void playFile(String fileName) {
        if (player == null)
            return;
        try {
            if (player.isPlaying() || paused) {
                player.stop();
                player.reset();
            }
            // The file is looked up as the name plus ".mp3" under FileUtils.getRootDir().
            player.setDataSource(FileUtils.getRootDir() + fileName + ".mp3");
            player.prepare();
            player.start();
            player.setLooping(true);
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the player is reset to idle and the paused flag cleared, so the
            // next track can load.
            player.reset();
            paused = false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void setVolume(float volume) {
        if (player != null)
            player.setVolume(volume, volume);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("BGMService", "BGMService created");
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        player = new MediaPlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        Logger.info("BGMService", "BGMService destroyed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes straight to the base class without touching the player.
        if (intent == null)
            return super.onStartCommand(null, flags, startId);
        int resId = intent.getIntExtra("bgm_id", -1);
        // -1 marks "not given" for both the id and the volume.
        float volume = intent.getFloatExtra("bgm_volume", -1);
        boolean resume = intent.getBooleanExtra("bgm_resume", false);
        boolean pause = intent.getBooleanExtra("bgm_pause", false);
        boolean stop = intent.getBooleanExtra("bgm_stop", false);
        if (volume != -1) {
            setVolume(volume);
        }
        if (resId != -1) {
            // With bgm_try_restart the track starts only if nothing is playing, so a repeated
            // request does not jump back to the beginning; without it the track always restarts.
            if (player != null && (!intent.getBooleanExtra("bgm_try_restart", false) || !player.isPlaying())) {
                playRawResource(resId);
            }
        } else {
            String fileName = intent.getStringExtra("bgm_name");
            if (!TextUtils.isEmpty(fileName)) {
                if (intent.getBooleanExtra("bgm_try_restart", false)) {
                    if (player != null && !player.isPlaying()) {
                        playFile(fileName);
                    }
                } else {
                    playFile(fileName);
                }
            }
        }
        if (resume) {
            if (player != null && (!player.isPlaying())) {
                paused = false;
                player.start();
            }
        }
        if (pause) {
            if (player != null && player.isPlaying()) {
                paused = true;
                player.pause();
            }
        }
        if (stop) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
            // Stop releases the player before stopSelf, so any intents handled before destruction
            // find it null and do nothing.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
