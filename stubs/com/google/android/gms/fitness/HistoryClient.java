/* Stand-in for Google Fit and Google Sign-In (play-services-fitness, play-services-auth), which no open
 * registry serves: a device step store in memory. No account and no Fit access until the consent is
 * granted; then reads return the step points a run or a test put in it. Tasks are the real
 * play-services-tasks ones. Written from the app's calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reads and inserts stored data points; needs an account holding access to the type. */
public final class HistoryClient {
    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        List<DataSet> sets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            if (account == null || !account.hasAccess(type)) {
                return Tasks.forException(new SecurityException("no Fit access to " + type));
            }
            DataSet set = DataSet.create(type);
            long start = request.getStartTime(TimeUnit.MILLISECONDS);
            long end = request.getEndTime(TimeUnit.MILLISECONDS);
            synchronized (Fitness.STORE) {
                for (DataPoint p : Fitness.STORE) {
                    long t = p.getStartTime(TimeUnit.MILLISECONDS);
                    if (p.getDataType() == type && t >= start && t < end) {
                        set.add(p);
                    }
                }
            }
            sets.add(set);
        }
        return Tasks.forResult(new DataReadResponse(sets));
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null || !account.hasAccess(dataSet.getDataType())) {
            return Tasks.forException(new SecurityException("no Fit access to " + dataSet.getDataType()));
        }
        synchronized (Fitness.STORE) {
            Fitness.STORE.addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }
}
