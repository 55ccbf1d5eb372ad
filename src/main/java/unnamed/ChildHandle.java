package unnamed;

/**
 * Link from a parent job to a child.
 */
public interface ChildHandle extends DisposableHandle {
}
