/*
 * Read-only view of a line data set's stroke: dash settings and effect, width, paint and path
 * style, colours, anti-aliasing, rounding and an enabled flag.
 */
package unnamed;

import android.graphics.DashPathEffect;

public interface DashedStrokeStyle extends LineStyleDataSet {

    boolean isDashed();

    float getStrokeWidth();

    PaintStyle getPaintStyle();

    boolean isAntiAlias();

    int getColorForIndex(int index);

    float getDashGap();

    LineChartDataSet.PathStyle getPathStyle();

    boolean isRounded();

    DashPathEffect getDashEffect();

    boolean isEnabled();

    int getColor();

    int getDashCount();

    float getDashPhase();
}
