/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

/** One data set per requested type. */
public final class DataReadResponse {
    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
