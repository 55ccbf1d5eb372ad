package unnamed;

import java.util.List;

/**
 * Chart data made of line data sets.
 */
public class LineChartData extends ChartData {
    public LineChartData(List dataSets) {
        super(dataSets);
    }
}
