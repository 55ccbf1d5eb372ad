/*
 * Controls for starting, pausing, stopping and clearing playback, plus queries for its current
 * state.
 */
package unnamed;

public interface PlaybackController {

    public void start();
    public void pause();
    public void stop();
    public void clear();
    public boolean isRunning();
    public boolean isPaused();
    public boolean isCancelled();
    public boolean isFinished();

}
