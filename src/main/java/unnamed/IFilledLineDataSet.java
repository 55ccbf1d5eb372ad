package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Line data set drawn with a filled area below the line.
 */
public interface IFilledLineDataSet {
    boolean isHighlightEnabled();

    int getColor();

    int getFillAlpha();

    float getLineWidth();

    Drawable getIcon();
}
