package unnamed;

/**
 * Gives a chart its data.
 */
public interface ChartDataProvider {
}
