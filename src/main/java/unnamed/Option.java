package unnamed;

/**
 * A data set with a colour.
 */
public interface Option extends DataSet2 {
    int getColor();
}
