package unnamed;

/**
 * A run of the layout solver: a widget's extent along one orientation, from start to end.
 */
public abstract class WidgetRun {
    public DependencyNode start = new DependencyNode(this);
    public DependencyNode end = new DependencyNode(this);
    public DimensionBias dimension = new DimensionBias();

    public abstract long getLength();
}
