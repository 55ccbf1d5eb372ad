package unnamed;

/**
 * Line-style data set.
 */
public interface LineStyleDataSet {
}
