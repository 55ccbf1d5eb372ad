package unnamed;

/**
 * A work request; getStringId() is its id.
 */
public abstract class WorkRequest {
    public abstract String getStringId();
}
