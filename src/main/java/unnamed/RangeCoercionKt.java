/*
 * Clamping helpers for int and long values, plus builders for descending and half-open int ranges.
 */
package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public class RangeCoercionKt extends RangeBase {

    /**
     * Applies a lower bound only: coerceAtLeast(-5, 0) returns 0 and coerceAtLeast(7, 0) returns
     * 7.
     */
    public static final int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static final int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static final long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static final int coerceIn(int value, int minimumValue, int maximumValue) {
        // An inverted range throws before any clamping is done. Otherwise coerceIn(15, 0, 10)
        // returns 10 and coerceIn(-3, 0, 10) returns 0.
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static final long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static final IntProgression downTo(int from, int to) {
        // With step -1 the progression counts down and includes both ends, so downTo(3, 1) yields
        // 3, 2, 1. When from is below to, the result is empty.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static final IntRange until(int from, int to) {
        // The upper end is excluded, so until(0, 3) covers 0 to 2. When to is Integer.MIN_VALUE,
        // to - 1 would wrap around to Integer.MAX_VALUE, so the empty range is returned instead.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }
}
