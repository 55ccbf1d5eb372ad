/*
 * Estimates the space a widget run needs along one axis by walking the dependency graph of anchor
 * nodes. The two position walks recurse from a start or end anchor, adding margins and the run's
 * length, and keep the farthest reach. computeOffset chooses a sizing case from how the run
 * attaches to the container and combines reach, margins, length and bias into a single size.
 */
package unnamed;

import java.util.ArrayList;

public class ConstraintAnchorSolver {

    public int index;
    public int sequence = 0;
    public boolean visited = false;

    /**
     * Shared by all instances: each constructor call takes the current value as its index and then
     * increments it.
     */
    public static int instanceCount = 0;
    public WidgetRun widget = null;
    public WidgetRun target = null;
    public ArrayList targets = new ArrayList();

    public int orientation;

    public ConstraintAnchorSolver(WidgetRun widool, int orientation) {
        this.index = instanceCount++;
        this.widget = widool;
        this.target = widool;
        this.orientation = orientation;
    }

    /**
     * target starts as the widget passed to the constructor; each call here moves it to the newest
     * run and also records that run in targets.
     */
    public void addTarget(WidgetRun target) {
        this.targets.add(target);
        this.target = target;
    }

    /**
     * A RunEnd node ends the walk at the current offset. Dependents of the same run are skipped,
     * so the walk only moves back through the run when it starts from that run's end. Example: an
     * end anchor with no dependents, length 100 and start margin 8 gives min(0, -100, -108) =
     * -108.
     */
    public final long findMinPosition(DependencyNode root, long offset) {
        WidgetRun run = root.run;
        if (run instanceof RunEnd) {
            return offset;
        }
        int count = root.dependencies.size();
        long min = offset;
        for (int i = 0; i < count; i++) {
            Dependency dependency = (Dependency) root.dependencies.get(i);
            if (dependency instanceof DependencyNode) {
                DependencyNode next = (DependencyNode) dependency;
                if (next.run != run) {
                    min = Math.min(min, findMinPosition(next, next.margin + offset));
                }
            }
        }
        if (root == run.end) {
            long distance = run.getLength();
            min = Math.min(
                    Math.min(min, findMinPosition(run.start, offset - distance)),
                    offset - distance - run.start.margin
            );
        }
        return min;
    }

    /**
     * Works like findMinPosition but moves forward: from a start anchor it jumps to the end at
     * offset plus length. With length 100, end margin 8 and no dependents, a start at offset 0
     * gives max(0, 100, 92) = 100.
     */
    public final long findMaxPosition(DependencyNode root, long offset) {
        WidgetRun widget = root.run;
        if (widget instanceof RunEnd) {
            return offset;
        }
        int count = root.dependencies.size();
        long max = offset;
        for (int i = 0; i < count; i++) {
            Dependency dependency = (Dependency) root.dependencies.get(i);
            if (dependency instanceof DependencyNode) {
                DependencyNode next = (DependencyNode) dependency;
                if (next.run != widget) {
                    max = Math.max(max, findMaxPosition(next, next.margin + offset));
                }
            }
        }
        if (root == widget.start) {
            long distance = widget.getLength();
            max = Math.max(
                    Math.max(max, findMaxPosition(widget.end, offset + distance)),
                    offset + distance - widget.end.margin
            );
        }
        return max;
    }

    public long computeOffset(ConstraintWidgetContainer layout, int orientation) {

        WidgetRun run = this.widget;

        // A run that does not match the orientation contributes 0. A CenterRun must have the same
        // orientation, and otherwise orientation 0 requires a horizontal run and any other value a
        // vertical one.
        if (run instanceof CenterRun) {

            CenterRun cr = (CenterRun) run;
            if (cr.orientation != orientation) {
                return 0;
            }

        } else if (orientation == 0) {
            if (!(run instanceof HorizontalRun)) {
                return 0;
            }
        } else if (!(run instanceof VerticalRun)) {
            return 0;
        }

        long distance = 0;
        boolean inStart = false;
        boolean inEnd = false;

        WidgetRun div_run = orientation == 0
                ? layout.horizontalRun
                : layout.verticalRun;
        // start and end anchors of the container's run in this orientation
        DependencyNode parentMin = div_run.start;
        DependencyNode parentMax = div_run.end;

        // Whether the start and end anchors depend directly on the container's matching anchors
        // picks one of the four cases below.
        inStart = this.widget.start.resolvedDependencies.contains(parentMin);
        inEnd = this.widget.end.resolvedDependencies.contains(parentMax);
        long length = this.widget.getLength();

        if (inStart && inEnd) {
            long dist = findMaxPosition(this.widget.start, 0);
            long min_position = -findMinPosition(this.widget.end, 0);
            long gr = dist - length;
            // The end margin is added only when the right slack is at least its negative, and the
            // start margin is subtracted from the left slack only when that slack is at least the
            // margin.
            if (gr >= -this.widget.end.margin) {
                gr += this.widget.end.margin;
            }
            long gl = min_position - length - this.widget.start.margin;
            if (gl >= this.widget.start.margin) {
                gl -= this.widget.start.margin;
            }
            float bias = this.widget.dimension.getBias(orientation);
            // A bias of zero or less leaves distance at 0, so the result becomes start margin plus
            // length minus end margin.
            if (bias > 0) {
                distance = (long) ((gl / bias) + (gr / (1 - bias)));
            } else {
                distance = 0;
            }
            // Each share is rounded by adding 0.5 before truncating. Example: length 100, zero
            // margins and no other dependents give dist 100 and min_position 100, so gr and gl are
            // 0, distance is 0 and the result is 100.
            long T = (long) (distance * bias + 0.5f) + length + (long) (distance * (1 - bias) + 0.5f);
            long R = this.widget.start.margin + T;
            return R - this.widget.end.margin;
        } else if (inStart) {
            // With start margin 8, length 100 and no dependents this is max(108, 108) = 108.
            return Math.max(
                    findMaxPosition(this.widget.start, this.widget.start.margin),
                    this.widget.start.margin + length
            );
        } else if (inEnd) {
            // Negating the minimum turns the backward reach from the end anchor into a positive
            // size.
            long min_position = -findMinPosition(this.widget.end, this.widget.end.margin);
            return Math.max(min_position, -this.widget.end.margin + length);
        } else {
            long R = this.widget.start.margin + this.widget.getLength();
            return R - this.widget.end.margin;
        }
    }

}
