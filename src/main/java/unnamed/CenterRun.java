package unnamed;

/**
 * A chain of runs along one orientation.
 */
public abstract class CenterRun extends WidgetRun {
    public int orientation;
}
