package unnamed;

import java.io.Serializable;

/**
 * One run; one row of table running_record. Times are in seconds; runId is the start time in ms
 * and keys the row; sync 0 means not uploaded yet.
 */
public class RunRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public long runId;
    public long remoteId;
    public long userId;
    public long deviceId;
    public long startTime;
    public long endTime;
    public long localTime;
    public long fromTime;
    public long toTime;
    public int missionType;
    public int sync;
    public int status;
    public float missionValue;
    public float runTime;
    public float timeIntervalSinceStart;
    public float distance;
    public float badDistance;
    public float calorie;
    public float speed;
    public float paceSeconds;
    public String pace = "";
    public String uuid = "";
    public boolean finish;
}
