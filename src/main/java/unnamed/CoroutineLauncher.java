/*
 * Starts a job at once on the calling thread by invoking its start method.
 */
package unnamed;

public abstract class CoroutineLauncher {
    public static void launch(Job2 job, Object completion) {
        job.start();
    }
}
