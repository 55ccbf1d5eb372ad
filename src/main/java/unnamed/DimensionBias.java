package unnamed;

/**
 * The bias a widget has between its two anchors, per orientation.
 */
public class DimensionBias {
    public float horizontalBias = 0.5f;
    public float verticalBias = 0.5f;

    public float getBias(int orientation) {
        return orientation == 0 ? horizontalBias : verticalBias;
    }
}
