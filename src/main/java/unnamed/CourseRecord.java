package unnamed;

/**
 * A joined course; one row of table joined_course. deleted 1 marks a course left; syncState 0
 * means not uploaded yet.
 */
public class CourseRecord {
    public long courseId;
    public long timestamp;
    public int deleted;
    public int syncState;

    public CourseRecord() {
    }

    public CourseRecord(Long courseId, Integer deleted, int syncState, Long timestamp) {
        this.courseId = courseId;
        this.deleted = deleted;
        this.syncState = syncState;
        this.timestamp = timestamp;
    }
}
