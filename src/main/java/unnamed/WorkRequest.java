package unnamed;

/**
 * A work request; a() is its id.
 */
public abstract class WorkRequest {
    public abstract String a();
}
