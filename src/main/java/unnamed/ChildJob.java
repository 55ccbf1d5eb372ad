package unnamed;

/**
 * A job that can be a child of another.
 */
public interface ChildJob {
}
