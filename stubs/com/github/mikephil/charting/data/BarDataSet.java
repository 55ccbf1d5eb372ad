/* Stand-in for MPAndroidChart (com.github.mikephil.charting, v3 API), which no registry serves:
 * a small working replacement written from the app's calls. It keeps the data sets, axes, limit lines and
 * highlight, and draws bars, lines, axes and limit lines plainly on a Canvas. */
package com.github.mikephil.charting.data;

import java.util.List;

/** The bars of one colour. */
public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
