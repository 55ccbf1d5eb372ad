/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** What a chart draws at a highlighted value. */
public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);

    void draw(Canvas canvas, float posX, float posY);
}
