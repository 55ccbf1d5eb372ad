/*
 * Holds a list of chart data sets and caches their overall x and y bounds, plus separate y bounds
 * for sets on the left and the right axis. Both constructors run update(), which calls
 * calcMinMax() to reset the bounds to sentinels and fold in each set's own extremes. Callers that
 * change the sets (setDataOffsets, clear) recompute through calcMinMax, and the axis getters fall
 * back to the other axis when one axis has no sets. The rest forwards bulk settings to the sets or
 * looks up sets and entries by index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class ChartData<T extends DataSet2>
{
    // Sentinel starting values: each max starts at the lowest float and each min at the highest,
    // so the first real value always replaces them. A bound still holding its sentinel means no
    // set contributed to it.
    public float yMax = -Float.MAX_VALUE;
    public float yMin = Float.MAX_VALUE;
    public float xMax = -Float.MAX_VALUE;
    public float xMin = Float.MAX_VALUE;

    // Per-axis y bounds, computed only from sets whose axis dependency matches that side.
    public float leftYMax = -Float.MAX_VALUE;
    public float leftYMin = Float.MAX_VALUE;
    public float rightYMax = -Float.MAX_VALUE;
    public float rightYMin = Float.MAX_VALUE;

    public List<T> dataSets;

    // Keeps the caller's list object itself, so later changes through clear() or the list affect
    // both sides; bounds are computed at once.
    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        this.update();
    }

    // Varargs form copies the array elements into a new ArrayList before computing bounds.
    public ChartData(T... dataSets) {
        this.dataSets = toList(dataSets);
        this.update();
    }

    public final List<T> toList(T[] array) {
        List<T> list = new ArrayList<>();
        for (T t : array) list.add(t);
        return list;
    }

    public void calcMinMax() {
        // With no list the old bounds are left as they were, not reset.
        if (dataSets == null) return;
        yMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        xMin = Float.MAX_VALUE;

        // Overall bounds are folded in per set; the per-axis values this also writes are thrown
        // away below, where each side is reset and recomputed.
        for (T set : dataSets) {
            calcMinMaxEntry(set);
        }

        // left axis
        DataSet2 firstLeft = getFirstLeftDataSet(dataSets);

        leftYMax = -Float.MAX_VALUE;
        leftYMin = Float.MAX_VALUE;

        // With no LEFT set the left bounds stay at their sentinels, which getYMin/getYMax(axis)
        // detect to fall back to the right axis.
        if (firstLeft != null) {
            leftYMax = firstLeft.getYMax();
            leftYMin = firstLeft.getYMin();

            for (T dataSet : dataSets) {
                if (dataSet.getAxisDependency() == RightYAxis.AxisDependency.LEFT) {
                    if (dataSet.getYMin() < leftYMin)
                        leftYMin = dataSet.getYMin();
                    if (dataSet.getYMax() > leftYMax)
                        leftYMax = dataSet.getYMax();
                }
            }
        }

        // right axis
        DataSet2 firstRight = getFirstRightDataSet(dataSets);

        rightYMax = -Float.MAX_VALUE;
        rightYMin = Float.MAX_VALUE;

        if (firstRight != null) {

            rightYMax = firstRight.getYMax();
            rightYMin = firstRight.getYMin();

            for (T dataSet : dataSets) {
                if (dataSet.getAxisDependency() == RightYAxis.AxisDependency.RIGHT) {
                    if (dataSet.getYMin() < rightYMin)
                        rightYMin = dataSet.getYMin();
                    if (dataSet.getYMax() > rightYMax)
                        rightYMax = dataSet.getYMax();
                }
            }
        }
    }

    /**
     * Updates the min and max x and y value of this data object.
     */
    public void calcMinMaxEntry(T set) {
        // Widens the cached bounds to include this set; it never narrows them, so a fresh range
        // needs the sentinel reset done in calcMinMax first. Any dependency other than LEFT is
        // counted on the right side.
        if (yMax < set.getYMax()) yMax = set.getYMax();
        if (yMin > set.getYMin()) yMin = set.getYMin();
        if (xMax < set.getXMax()) xMax = set.getXMax();
        if (xMin > set.getXMin()) xMin = set.getXMin();

        if (set.getAxisDependency() == RightYAxis.AxisDependency.LEFT) {
            if (leftYMax < set.getYMax())
                leftYMax = set.getYMax();
            if (leftYMin > set.getYMin())
                leftYMin = set.getYMin();
        } else {
            if (rightYMax < set.getYMax())
                rightYMax = set.getYMax();
            if (rightYMin > set.getYMin())
                rightYMin = set.getYMin();
        }
    }

    // Each set must first recompute its own y range with the offsets; only then does calcMinMax
    // see the new per-set values.
    public void setDataOffsets(float offsetLeft, float offsetRight) {
        for (T set : dataSets) {
            set.calcMinMaxY(offsetLeft, offsetRight);
        }
        calcMinMax();
    }

    public void update() {
        calcMinMax();
    }

    public int getDataSetCount() {
        if (dataSets == null) return 0;
        return dataSets.size();
    }

    public float getYMin() {
        return yMin;
    }

    // Falls back to the other axis when this one has no sets: with every set on RIGHT, leftYMin
    // stays Float.MAX_VALUE, so LEFT returns rightYMin. If neither axis has a set, the sentinel
    // itself is returned.
    public float getYMin(RightYAxis.AxisDependency axis) {
        if (axis == RightYAxis.AxisDependency.LEFT) {
            if (leftYMin == Float.MAX_VALUE) {
                return rightYMin;
            } else {
                return leftYMin;
            }
        } else {
            if (rightYMin == Float.MAX_VALUE) {
                return leftYMin;
            } else {
                return rightYMin;
            }
        }
    }

    public float getYMax() {
        return yMax;
    }

    // Mirror of getYMin(axis), using the -Float.MAX_VALUE sentinel to detect an axis without sets.
    public float getYMax(RightYAxis.AxisDependency axis) {
        if (axis == RightYAxis.AxisDependency.LEFT) {
            if (leftYMax == -Float.MAX_VALUE) {
                return rightYMax;
            } else {
                return leftYMax;
            }
        } else {
            if (rightYMax == -Float.MAX_VALUE) {
                return leftYMax;
            } else {
                return rightYMax;
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    // Sums the entry counts of all sets; unlike getDataSetCount it expects dataSets to be
    // non-null.
    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets)
            count += set.getEntryCount();
        return count;
    }

    // Returns null instead of throwing for a missing list or an out-of-range index.
    public T getDataSetByIndex(int index) {
        if (dataSets == null || index < 0 || index >= dataSets.size())
            return null;
        return dataSets.get(index);
    }

    // Only the upper bound of the highlight's set index is checked, so the index must be
    // non-negative; the entry is looked up in that set by the highlight's x and y.
    public ChartEntry getHighlight(ChartHighlight highlight) {
        if (highlight.getDataSetIndex() >= dataSets.size())
            return null;

        return dataSets.get(highlight.getDataSetIndex()).getEntryForXValue(highlight.getX(), highlight.getY());
    }

    // Linear scan returning the first set on the LEFT axis, or null if there is none.
    public DataSet2 getFirstLeftDataSet(List<T> dataSets) {
        for (T dataSet : dataSets) {
            if (dataSet.getAxisDependency() == RightYAxis.AxisDependency.LEFT)
                return dataSet;
        }

        return null;
    }

    public DataSet2 getFirstRightDataSet(List<T> dataSets) {
        for (T dataSet :dataSets) {
            if (dataSet.getAxisDependency() == RightYAxis.AxisDependency.RIGHT)
                return dataSet;
        }

        return null;
    }

    // Empties the shared list in place, then recomputes, which leaves every bound at its sentinel.
    public void clear() {
        if (dataSets != null)
            dataSets.clear();
        this.update();
    }

    // Applies the flag to every set; requires a non-null list.
    public void setDrawValues(boolean paramBoolean) {
        for (T set : dataSets)
            set.setDrawValues(paramBoolean);
    }

    public void setVisible(boolean paramBoolean) {
        for (T set : dataSets)
            set.setVisible(paramBoolean);
    }
}
