package unnamed;

/**
 * How a line is stroked.
 */
public enum PaintStyle {
    FILL, STROKE, FILL_AND_STROKE
}
