package unnamed;

/**
 * A run that owns layout nodes.
 */
public abstract class LayoutRun {
}
