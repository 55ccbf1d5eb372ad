package unnamed;

/**
 * A chart data provider that also supplies line chart data.
 */
public interface LineDataSource extends ChartDataProvider {
	/**
	 * 获取线条图的数据源
	 *
	 * @return the LineChartData you have set for lineChart
	 */
	LineChartData getLineData();
}
