package unnamed;

/**
 * Line data set; its path style says how points are joined.
 */
public abstract class LineChartDataSet {
    public enum PathStyle {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }
}
