/*
 * A ConstraintLayout solver helper widget that measures the widgets it references and keeps its
 * own size, position and side offsets for a subclass's layoutChildren. measureAll gets the
 * measurer from the parent container and measures each referenced widget whose size is not already
 * fixed on both axes. measureChild measures one child with the behaviours the caller chooses. Both
 * methods share one reusable Measure. Public int fields hold positions, margins and measured size;
 * some setters write several of them at once. resolveRtlMargins maps the raw margins onto
 * measuredLeft and measuredRight for the text direction.
 */
package unnamed;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidget.DimensionBehaviour;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.Guideline;
import androidx.constraintlayout.solver.widgets.HelperWidget;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measure;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure.Measurer;

public abstract class LayoutMeasureBase extends HelperWidget {
    public int left = 0;

    public int top = 0;

    public int lastLeft = 0;

    public int lastTop = 0;

    public int marginLeft = 0;

    public int marginRight = 0;

    /**
     * measuredLeft and measuredRight are the effective side offsets, written by resolveRtlMargins,
     * setStart, setMargins and setMeasuredRight.
     */
    public int measuredLeft = 0;

    public int measuredRight = 0;

    public boolean needsLayout = false;

    public int width = 0;

    public int height = 0;

    /**
     * Every measureChild and measureAll call reuses this single Measure, so each call overwrites
     * the inputs and results of the one before.
     */
    public Measure measure = new Measure();

    /**
     * Filled lazily by measureChild from the parent container and then kept for later calls.
     */
    public Measurer measurer = null;

    public void resolveRtlMargins(boolean isRtl) {
        // If neither margin is positive, the measured sides keep their earlier values. Example:
        // marginLeft 8, marginRight 0 and isRtl true give measuredLeft 0 and measuredRight 8.
        if (this.marginLeft > 0 || this.marginRight > 0) {
            if (isRtl) {
                measuredLeft = marginRight;
                measuredRight = marginLeft;
            } else {
                measuredLeft = marginLeft;
                measuredRight = marginRight;
            }
        }
    }

    public void updateChildren() {
        // The loop is bounded by mWidgetsCount rather than the array length, and it skips null
        // slots.
        for (int i = 0; i < this.mWidgetsCount; i++) {
            ConstraintWidget widget =
                    this.mWidgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    public int getMeasuredHeight() {
        return height;
    }

    public int getMeasuredWidth() {
        return width;
    }

    public int getTop() {
        return top;
    }

    public int getMeasuredLeft() {
        return measuredLeft;
    }

    public int getMeasuredRight() {
        return measuredRight;
    }

    public int getLeft() {
        return left;
    }

    public void measureChild(
            ConstraintWidget child,
            DimensionBehaviour horizontal,
            int width,
            DimensionBehaviour vertical,
            int height) {

        while (measurer == null && getParent() != null) {
            measurer = ((ConstraintWidgetContainer) getParent()).getMeasurer();
        }

        // The caller's behaviours and sizes go into the shared Measure. The measurer's results,
        // including the baseline flag and distance, are then copied back onto the child.
        measure.horizontalBehavior = horizontal;
        measure.verticalBehavior = vertical;
        measure.horizontalDimension = width;
        measure.verticalDimension = height;
        measurer.measure(child, measure);
        child.setWidth(measure.measuredWidth);
        child.setHeight(measure.measuredHeight);
        child.setHasBaseline(measure.measuredHasBaseline);
        child.setBaselineDistance(measure.measuredBaseline);
    }

    public boolean measureAll() {
        // Unlike measureChild, this reads the measurer from mParent on each call and does not
        // cache it. With no parent or no measurer it measures nothing and returns false.
        final Measurer measurer =
                mParent != null ? ((ConstraintWidgetContainer) mParent).getMeasurer() : null;
        if (measurer == null) {
            return false;
        }

        for (int i = 0; i < this.mWidgetsCount; i++) {
            ConstraintWidget widget =
                    this.mWidgets[i];
            if (widget == null || widget instanceof Guideline) {
                continue;
            }
            // 0 is the horizontal orientation, 1 the vertical one
            DimensionBehaviour horizontal =
                    widget.getDimensionBehaviour(0);
            DimensionBehaviour vertical =
                    widget.getDimensionBehaviour(1);
            final boolean horizontalMatch =
                    horizontal == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
            final boolean verticalMatch =
                    vertical == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
            // a match-constraint default of 1 means the dimension wraps its content
            final boolean horizontalDimensionFixed =
                    horizontalMatch && widget.mMatchConstraintDefaultWidth != 1;
            final boolean verticalDimensionFixed =
                    verticalMatch && widget.mMatchConstraintDefaultHeight != 1;
            // A widget counts as resolved only when both axes are match-constraint with a default
            // other than 1; it keeps its current size. Example: horizontal MATCH_CONSTRAINT with
            // default 0 and vertical WRAP_CONTENT give false for the vertical check, so the widget
            // is measured.
            final boolean resolved = horizontalDimensionFixed && verticalDimensionFixed;
            if (!resolved) {

                // A match-constraint axis on an unresolved widget is measured as wrap content, so
                // the measurer returns a size based on the content.
                if (horizontal == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    horizontal = DimensionBehaviour.WRAP_CONTENT;
                }
                if (vertical == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    vertical = DimensionBehaviour.WRAP_CONTENT;
                }
                measure.horizontalBehavior = horizontal;
                measure.verticalBehavior = vertical;
                measure.horizontalDimension = widget.getWidth();
                measure.verticalDimension = widget.getHeight();
                measurer.measure(widget, measure);
                widget.setWidth(measure.measuredWidth);
                widget.setHeight(measure.measuredHeight);
                // Unlike measureChild, this does not update the hasBaseline flag.
                widget.setBaselineDistance(measure.measuredBaseline);
            }
        }
        // True only means a measurer was found; it does not mean any widget was measured.
        return true;
    }

    public boolean isNeedsLayout() {
        return this.needsLayout;
    }

    public void setNeedsLayout(boolean needsLayout) {
        this.needsLayout = needsLayout;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Sets positions and both raw margins, but leaves measuredLeft, measuredRight, width and
     * height unchanged.
     */
    public void setAllSides(int value) {
        lastLeft = value;
        left = value;
        lastTop = value;
        top = value;
        marginLeft = value;
        marginRight = value;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Writes lastLeft and measuredLeft, not left.
     */
    public void setStart(int start) {
        lastLeft = start;
        measuredLeft = start;
    }

    public abstract void layoutChildren(int left, int top, int right, int bottom);

    @Override
    public void updateConstraints(ConstraintWidgetContainer container) {
        // Only flags the referenced widgets as being inside a virtual layout; no constraints are
        // added here.
        updateChildren();
    }

    public void setMeasuredRight(int measuredRight) {
        // lastTop is written together with measuredRight.
        lastTop = measuredRight;
        this.measuredRight = measuredRight;
    }

    public void setMargins(int margin) {
        // marginRight is left as it was, while both measured sides take the new value.
        marginLeft = margin;
        measuredLeft = margin;
        measuredRight = margin;
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
