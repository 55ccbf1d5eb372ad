package unnamed;

/**
 * The y axis a data set is drawn against.
 */
public class RightYAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
