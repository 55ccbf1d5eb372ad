/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/** Told when a value is highlighted by a tap or by highlightValue, or the highlight cleared. */
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
