package unnamed;

/**
 * A work request; a() is its id.
 */
public abstract class lo2 {
    public abstract String a();
}
