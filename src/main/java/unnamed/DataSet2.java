package unnamed;

/**
 * One data set of a chart: its value range, its entries and the axis it is drawn against.
 */
public interface DataSet2 {
    float getYMax();

    float getYMin();

    float getXMax();

    float getXMin();

    RightYAxis.AxisDependency getAxisDependency();

    void calcMinMaxY(float fromX, float toX);

    int getEntryCount();

    ChartEntry getEntryForXValue(float xValue, float closestToY);

    void setDrawValues(boolean enabled);

    void setVisible(boolean visible);
}
