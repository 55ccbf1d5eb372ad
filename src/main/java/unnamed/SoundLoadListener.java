/*
 * Connects SoundPool loading to playback: when a sample finishes loading, it hands a
 * DelayedPlayTask to the shared executor.
 */
package unnamed;

import android.media.SoundPool;

import jp.velberia.fitness.fitness.BaseApplication;

public class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    public final RunGuideHelper owner;
    public final int streamId;

    public SoundLoadListener(RunGuideHelper owner, int streamId) {
        this.owner = owner;
        this.streamId = streamId;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // sampleId and status are ignored; the id stored at construction is the one played.
        BaseApplication.executor.execute(new DelayedPlayTask(this));
    }
}
