package unnamed;

/**
 * The root of a solved layout: its horizontal and vertical runs.
 */
public class ConstraintWidgetContainer {
    public WidgetRun horizontalRun;
    public WidgetRun verticalRun;
}
