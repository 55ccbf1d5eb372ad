package unnamed;

/**
 * What to do when unique work of the same name is already enqueued.
 */
public enum ExistingWorkPolicy {
    REPLACE, KEEP, APPEND
}
