package unnamed;

/**
 * A highlighted value: the data set it belongs to and its position.
 */
public class ChartHighlight {
    public final int dataSetIndex;
    public final float x;
    public final float y;

    public ChartHighlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
