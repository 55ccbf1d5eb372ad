package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.velberia.fitness.fitness.BaseApplication;

/**
 * The app's own analytics. Each event (scene, action) is a row of table event_tracking and each
 * session length a row of spent_time, both stamped with the user id, device id, time and app
 * version. flush uploads the rows not yet sent through MomentApi and, once the server takes them,
 * marks them synced and drops them.
 */
public class SessionTracker {
    private static final String TAG = "SessionTracker";
    private final Context context;
    /** When true, each event is also written to the log. */
    private final boolean debugLog;

    public SessionTracker(Context context, boolean debugLog) {
        this.context = context.getApplicationContext();
        this.debugLog = debugLog;
    }

    private EventRecord newRecord() {
        UserPreferences preferences = UserPreferences.getInstance(context);
        EventRecord record = new EventRecord();
        record.userId = String.valueOf(preferences.getUserId());
        record.deviceId = String.valueOf(preferences.getDeviceId());
        record.eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            record.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            record.appVersion = "";
        }
        record.sync = 0;
        return record;
    }

    public synchronized void trackEvent(String scene, String action) {
        EventRecord record = newRecord();
        record.scene = scene;
        record.action = action;
        if (debugLog) {
            Logger.debug(TAG, scene + ": " + action);
        }
        DatabaseManager.getInstance(context).saveEventRecord(record);
    }

    /** Records a session length, in seconds as text. */
    public synchronized void trackDuration(String seconds) {
        EventRecord record = newRecord();
        record.spentTime = seconds;
        DatabaseManager.getInstance(context).saveSpentTimeRecord(record);
    }

    /** Uploads the unsent rows on the executor; offline nothing is sent and the rows wait. */
    public void flush() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        BaseApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        });
    }

    private synchronized void upload() {
        DatabaseManager database = DatabaseManager.getInstance(context);
        MomentApi serverApi = MomentApi.getInstance(context);
        ArrayList<EventRecord> events = database.getUnsyncedEventRecords();
        if (events != null && !events.isEmpty()) {
            ApiResult result = serverApi.uploadEventRecords(events);
            if (result.code == 1) {
                database.markTableSynced("event_tracking");
                database.deleteSyncedRows("event_tracking");
            } else {
                Logger.error(TAG, "Upload events failed: " + result.message);
            }
        }
        ArrayList<EventRecord> spentTimes = database.getUnsyncedSpentTimeRecords();
        if (spentTimes != null && !spentTimes.isEmpty()) {
            ApiResult result = serverApi.uploadSpentTimeRecords(spentTimes);
            if (result.code == 1) {
                database.markTableSynced("spent_time");
                database.deleteSyncedRows("spent_time");
            } else {
                Logger.error(TAG, "Upload spent time failed: " + result.message);
            }
        }
    }
}
