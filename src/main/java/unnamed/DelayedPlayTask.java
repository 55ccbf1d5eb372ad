/*
 * Plays one loaded sample of the owning RunGuideHelper at the remind volume, off the caller's
 * thread, and one second later gives that helper a new, empty queue.
 */
package unnamed;

import java.util.ArrayList;

public class DelayedPlayTask implements Runnable {
    public final SoundLoadListener listener;

    public DelayedPlayTask(SoundLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            listener.owner.soundPool.play(listener.streamId, listener.owner.app.preferences.getRemindVoiceVolume(), listener.owner.app.preferences.getRemindVoiceVolume(), 1, 0, 1);

            // queueGuide returns while the queue is non-empty, so replacing the queue only after
            // this wait keeps new announcements out for that second.
            Thread.sleep(1000);
            listener.owner.queue = new ArrayList();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
