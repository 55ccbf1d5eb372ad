package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The track points of the running record, kept in memory while the run goes on and saved to one
 * file per run (files/RunData_runId, where the exercise log looks for it) so the map and the
 * result can draw the route after a restart.
 */
public class RunRecordStore {
    public static RunRecordStore instance;

    public File dir;
    public long recordId = 0;
    public ArrayList<TrackPoint> points = new ArrayList<>();

    public RunRecordStore(Context context) {
        dir = context.getFilesDir();
    }

    public static synchronized RunRecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new RunRecordStore(context.getApplicationContext());
        }
        return instance;
    }

    /** Forgets the current run's points (the saved files stay). */
    public synchronized void release() {
        points = new ArrayList<>();
        recordId = 0;
    }

    /** Continues the run of this id: its saved points become the current ones. */
    public synchronized void setRecordId(long runId) {
        points = getTrackPoints(runId);
        recordId = runId;
    }

    public synchronized void addPoint(TrackPoint point) {
        points.add(point);
    }

    /** Saves the current points as the track of runId. */
    public synchronized void persist(long runId) {
        recordId = runId;
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error("RunRecordStore", "mkdirs failed");
            return;
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "RunData_" + runId)))) {
            out.writeObject(new ArrayList<>(points));
        } catch (Exception e) {
            Logger.error("RunRecordStore", "persist failed: " + e);
        }
    }

    /** The current run's points. */
    public synchronized ArrayList<TrackPoint> getTrackPoints() {
        return new ArrayList<>(points);
    }

    /** The saved points of runId (the current ones when it is the current run), or an empty list. */
    @SuppressWarnings("unchecked")
    public synchronized ArrayList<TrackPoint> getTrackPoints(long runId) {
        if (runId == recordId && !points.isEmpty()) {
            return new ArrayList<>(points);
        }
        File f = new File(dir, "RunData_" + runId);
        if (!f.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (ArrayList<TrackPoint>) in.readObject();
        } catch (Exception e) {
            Logger.error("RunRecordStore", "read failed: " + e);
            return new ArrayList<>();
        }
    }
}
