/*
 * Holds line styling on top of the entry list base (color, fill alpha, line width, highlight flag
 * and an icon) and returns it through the filled-line interface getters.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class LineDataSetBase extends EntryDataSetBase implements IFilledLineDataSet {

    public Drawable icon;
    public int color = Color.rgb(140, 234, 255);
    public int fillAlpha = 85;
    public float lineWidth = 2.5f;
    public boolean highlightEnabled = false;

    public LineDataSetBase(List entryList, String name) {
        super(entryList, name);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The width is clamped to 0 to 10 before the dp-to-pixel conversion, so the stored value is in
     * pixels; for example, 12 becomes 10 and is then converted.
     */
    public void setLineWidth(float width) {
        if (width < 0.0f) {
            width = 0.0f;
        }
        if (width > 10.0f) {
            width = 10.0f;
        }
        this.lineWidth = DisplayUtils.convertDpToPixel(width);
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * Setting a color also drops any icon set earlier.
     */
    public void setColor(int color) {
        this.color = color;
        icon = null;
    }
}
