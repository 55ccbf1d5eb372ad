/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** One reading over a time interval, e.g. the steps taken in it. */
public final class DataPoint {
    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final Map<Field, Value> values;

    private DataPoint(Builder b) {
        this.dataType = b.dataType;
        this.startNanos = b.startNanos;
        this.endNanos = b.endNanos;
        this.values = b.values;
    }

    public static Builder builder(DataType dataType) {
        return new Builder(dataType);
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field field) {
        Value v = values.get(field);
        return v == null ? new Value(0) : v;
    }

    public static final class Builder {
        private final DataType dataType;
        private long startNanos;
        private long endNanos;
        private final Map<Field, Value> values = new HashMap<>();

        private Builder(DataType dataType) {
            this.dataType = dataType;
        }

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            this.startNanos = unit.toNanos(start);
            this.endNanos = unit.toNanos(end);
            return this;
        }

        public Builder setField(Field field, int value) {
            values.put(field, new Value(value));
            return this;
        }

        public DataPoint build() {
            return new DataPoint(this);
        }
    }
}
