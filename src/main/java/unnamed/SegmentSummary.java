package unnamed;

/**
 * One bar of the history chart: summed time (sum) and calories (total) of count entries.
 */
public class SegmentSummary {
    public int sum;
    public float total;
    public int count;
}
