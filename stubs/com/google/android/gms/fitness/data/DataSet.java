/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

/** Data points of one type. */
public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> points = new ArrayList<>();

    private DataSet(DataType dataType) {
        this.dataType = dataType;
    }

    public static DataSet create(DataType dataType) {
        return new DataSet(dataType);
    }

    public DataSet add(DataPoint point) {
        points.add(point);
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public List<DataPoint> getDataPoints() {
        return points;
    }
}
