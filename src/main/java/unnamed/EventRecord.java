package unnamed;

/**
 * An analytics row of table event_tracking (scene, action) or spent_time (spentTime).
 */
public class EventRecord {
    public String userId = "";
    public String deviceId = "";
    public String eventTime = "";
    public String scene = "";
    public String action = "";
    public String appVersion = "";
    public String spentTime = "";
    public int sync;
}
