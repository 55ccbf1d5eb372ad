/*
 * Converts app model objects to ContentValues for writing rows and fills them back from Cursor
 * rows for moments, comments, reminders, plans, runs, exercise logs, menstruation records and
 * health data. The writers name their columns, but every reader walks the cursor by position. The
 * cursor's column order must therefore match the order of each read sequence exactly, and a column
 * added or reordered in the query shifts every field after it. List fields of moments are stored
 * as comma-joined strings and split again when read.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Calendar;

public abstract class DbMapper{
    /**
     * The index column to fill is chosen by each entry in type: 0 sets public_index, 1 sets
     * follow_index, 2 sets single_index, and other values are ignored. For example, index 5 with
     * type (0, 2) writes public_index=5 and single_index=5. An index of -3 skips all three
     * columns, and so does an empty type array.
     */
    public static ContentValues toMomentValues(Moment item, int index, int ... type) {
        ContentValues values = new ContentValues();
        values.put("server_id", item.serverId);
        values.put("user_id", item.userId);
        values.put("type", item.type);
        values.put("content", item.content);
        values.put("permission", item.permission);
        values.put("time", item.time);
        values.put("calorie", item.calorie);
        values.put("distance", item.distance);
        values.put("course_id", item.courseId);
        values.put("course_count", item.courseCount);
        values.put("pace", item.pace);

        values.put("pos_str", item.posStr);
        values.put("pos_la", item.posLatitude);
        values.put("pos_lo", item.posLongitude);

        // The paths are joined with commas and no trailing separator, so ["a", "b"] becomes "a,b"
        // and an empty list becomes "".
        StringBuilder images = new StringBuilder();
        for (int i= 0; i != item.images.size(); ++i) {
            String imagePath = item.images.get(i);
            images.append(imagePath);
            if (i != item.images.size() - 1) {
                images.append(",");
            }
        }
        values.put("images", images.toString());
        values.put("video", item.video);
        values.put("ratio", item.ratio);
        values.put("create_timestamp", item.createTimestamp);
        values.put("nick_name", item.nickName);
        values.put("avatar", item.avatar);
        values.put("role", item.role);

        values.put("like_count", item.likeCount);
        values.put("comment_count", item.commentCount);

        if (index != -3) {
            for (int i : type) {
                switch (i) {
                    case 0:
                        values.put("public_index", index);
                        break;
                    case 1:
                        values.put("follow_index", index);
                        break;
                    case 2:
                        values.put("single_index", index);
                        break;
                    default:
                        break;
                }
            }
        }
        values.put("course_name", item.courseName);
        // The same builder is cleared and reused for the ratios, so [1.5f, 0.75f] is stored as
        // "1.5,0.75".
        images.delete(0, images.length());
        for (int i = 0; i != item.imageRatios.size(); ++i){
            Float f = item.imageRatios.get(i);
            images.append(String.valueOf(f));
            if (i != item.imageRatios.size() - 1) {
                images.append(",");
            }
        }
        values.put("image_ratios", images.toString());
        values.put("user_level", item.userLevel);
        return values;
    }

    /**
     * No id is written, while readMenstruation reads an id from column 0 before the three fields,
     * in the same order they are written here.
     */
    public static ContentValues toMenstruationValues(MenstruationRecord item) {
        ContentValues values = new ContentValues();
        values.put("user_id", item.userId);
        values.put("start_timestamp", item.startTimestamp);
        values.put("days", item.days);

        return values;
    }

    public static void readMenstruation(Cursor c, MenstruationRecord item) {
        int index = 0;
        item.id = c.getLong(index++);
        item.userId = c.getLong(index++);
        item.startTimestamp = c.getLong(index++);
        item.days = c.getInt(index++);
    }

    /**
     * Columns are read from 0 to 29 in a fixed order. The images and ratios are appended to the
     * lists already in value, so value should arrive with empty lists. onLoaded is called last,
     * once every field is set.
     */
    public static void readMoment(Cursor c, Moment value) {
        int index = 0;
        value.id = c.getLong(index++);
        value.serverId = c.getLong(index++);
        value.userId = c.getLong(index++);
        value.type = c.getInt(index++);
        value.content= c.getString(index++);
        value.permission = c.getInt(index++);
        value.time = c.getInt(index++);
        value.calorie = c.getInt(index++);
        value.distance = c.getFloat(index++);
        value.courseId = c.getLong(index++);
        value.courseCount = c.getInt(index++);
        value.pace = c.getString(index++);
        value.posStr = c.getString(index++);
        value.posLatitude = c.getDouble(index++);
        value.posLongitude = c.getDouble(index++);
        String images = c.getString(index++);
        // A null or empty column leaves images untouched, so "" does not add an empty path. A
        // value like "a,b" adds two entries.
        if (!TextUtils.isEmpty(images)) {
            String[] tokens = images.split(",");
            value.images.addAll(Arrays.asList(tokens));
        }

        value.video = c.getString(index++);
        value.ratio = c.getFloat(index++);
        value.createTimestamp = c.getLong(index++);
        value.nickName = c.getString(index++);
        value.avatar = c.getString(index++);
        value.role = c.getInt(index++);
        value.likeCount = c.getInt(index++);
        value.commentCount = c.getInt(index++);
        index += 3; // columns 24 to 26 are not read here
        value.courseName = c.getString(index++);

        String rs = c.getString(index++);
        // Each token must parse as a float, or Float.parseFloat throws NumberFormatException and
        // the rest of the row is not read.
        if (!TextUtils.isEmpty(rs)) {
            String[] tokens = rs.split(",");
            for (String t : tokens) {
                float rf = Float.parseFloat(t);
                value.imageRatios.add(rf);
            }
        }
        value.userLevel = c.getInt(index++);
        value.onLoaded();
    }

    /**
     * Only the columns for the chosen module are written, so an update leaves the other plan
     * columns as they are. A module outside 0 to 3 returns empty ContentValues.
     */
    public static ContentValues toPlanValues(CourseGroup item, int module) {
        ContentValues values = new ContentValues();
        switch (module) {
            case 0:
                values.put("notice_time", item.noticeTime);
                break;
            case 1:
                values.put("start_time", item.startTime);
                break;
            case 2:
                values.put("has_joined", item.hasJoined?1:0);
                // A plan that has been joined keeps its own times. An unjoined plan gets defaults:
                // notice_time 10, start_time today at 21:00:00 in the device's default time zone,
                // and is_active set to 1.
                if (item.hasJoined) {
                    values.put("start_time", item.startTime);
                    values.put("notice_time", item.noticeTime);
                } else {
                    values.put("notice_time", 10);
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 21);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    values.put("start_time", calendar.getTimeInMillis());
                    values.put("is_active", 1);
                }
                break;
            case 3:
                values.put("is_active", item.active?1:0);
                break;
        }

        return values;
    }

    /**
     * The finish flag is stored as 1 or 0, and readRunRecord turns it back into a boolean only
     * when the value is exactly 1.
     */
    public static ContentValues toRunValues(RunRecord item){
        ContentValues values = new ContentValues();
        values.put("runId", item.runId);
        values.put("remoteId", item.remoteId);
        values.put("userId", item.userId);
        values.put("deviceid", item.deviceId);
        values.put("missionType", item.missionType);
        values.put("missionValue", item.missionValue);
        values.put("startTime", item.startTime);
        values.put("endTime", item.endTime);
        values.put("runTime", item.runTime);
        values.put("timeIntervalSinceStart", item.timeIntervalSinceStart);
        values.put("distance", item.distance);
        values.put("badDistance", item.badDistance);
        values.put("pace", item.pace);
        values.put("calorie", item.calorie);
        values.put("localTime", item.localTime);
        values.put("uuid", item.uuid);
        values.put("finish", item.finish ? 1 : 0);
        values.put("sync", item.sync);
        return values;
    }


    /**
     * The booleans are stored as 1 or 0. readReminder reads id at column 0 and then these columns
     * in the same order they are put here.
     */
    public static ContentValues toReminderValues(Reminder item){
        ContentValues values = new ContentValues();
        values.put("remoteId", item.remoteId);
        values.put("userId", item.userId);
        values.put("courseIds", item.courseIds);
        values.put("startDate", item.startDate);
        values.put("endDate", item.endDate);
        values.put("weeks", item.weeks);
        values.put("time", item.time);
        values.put("localTime", item.localTime);
        values.put("isActive", item.active ? 1 : 0);
        values.put("noticeTime", item.noticeTime);
        values.put("uuid", item.uuid);
        values.put("sync", item.sync);
        values.put("deleted", item.deleted ? 1 : 0);
        values.put("group_id", item.groupId);
        return values;
    }

    /**
     * The end time goes into the local_time column, and readExerciseRecord reads it back into
     * endTime.
     */
    public static ContentValues toExerciseValues(CourseLog item){
        ContentValues values = new ContentValues();
        values.put("user_id", item.userId);
        values.put("device_id", item.deviceId);
        values.put("plan_id", item.planId);
        values.put("course_id", item.courseId);
        values.put("section_id", item.sectionId);
        values.put("complete_percent", item.completePercent);
        values.put("total_time", item.totalTime);
        values.put("photo_count", item.photoCount);
        values.put("finished", item.finished ? 1 : 0);
        values.put("calorie", item.calorie);
        values.put("feel", item.feel);
        values.put("local_time", item.endTime);
        values.put("uuid", item.uuid);
        values.put("sync", item.sync);
        values.put("record_id", item.recordId);
        return values;
    }

    public static void readReminder(Cursor c, Reminder schedule){
        int index = 0;
        schedule.id = c.getLong(index++);
        schedule.remoteId = c.getLong(index++);
        schedule.userId = c.getLong(index++);
        schedule.courseIds = c.getString(index++);
        schedule.startDate = c.getLong(index++);
        schedule.endDate = c.getLong(index++);
        schedule.weeks = c.getLong(index++);
        schedule.time = c.getLong(index++);
        schedule.localTime = c.getLong(index++);
        schedule.active = (c.getInt(index++) == 1);
        schedule.noticeTime = c.getInt(index++);
        schedule.uuid = c.getString(index++);
        schedule.sync = c.getInt(index++);
        schedule.deleted = (c.getInt(index++) == 1);
        schedule.groupId = c.getLong(index++);
    }

    /**
     * Positional read: columns run from id to role in this order, the same order toCommentValues
     * writes them.
     */
    public static void readComment(Cursor c, Comment comment) {
        int index = 0;
        comment.id = c.getLong(index++);
        comment.serverId = c.getLong(index++);
        comment.momentId = c.getLong(index++);
        comment.replyId = c.getLong(index++);
        comment.replyName = c.getString(index++);
        comment.content = c.getString(index++);
        comment.permission = c.getInt(index++);
        comment.createTimestamp = c.getLong(index++);
        comment.userId = c.getLong(index++);
        comment.nickName = c.getString(index++);
        comment.avatar = c.getString(index++);
        comment.role = c.getInt(index++);
    }

    public static ContentValues toCommentValues(Comment comment) {
        ContentValues values = new ContentValues();
        values.put("server_id", comment.serverId);
        values.put("moment_id", comment.momentId);
        values.put("reply_id", comment.replyId);
        values.put("reply_name", comment.replyName);
        values.put("content", comment.content);
        values.put("permission", comment.permission);
        values.put("create_timestamp", comment.createTimestamp);
        values.put("user_id", comment.userId);
        values.put("nick_name", comment.nickName);
        values.put("avatar", comment.avatar);
        values.put("role", comment.role);

        return values;
    }

    /**
     * The id at column 0 is read here, but toExerciseValues never writes it.
     */
    public static void readExerciseRecord(Cursor c, CourseLog item){
        int index = 0;
        item.id = c.getLong(index++);
        item.userId = c.getLong(index++);
        item.deviceId = c.getLong(index++);
        item.planId = c.getLong(index++);
        item.courseId = c.getLong(index++);
        item.sectionId = c.getLong(index++);
        item.completePercent = c.getInt(index++);
        item.totalTime = c.getInt(index++);
        item.photoCount = c.getInt(index++);
        item.finished = c.getInt(index++) == 1;
        item.calorie = c.getInt(index++);
        item.feel = c.getInt(index++);
        item.endTime = c.getLong(index++);
        item.uuid = c.getString(index++);
        item.sync = c.getInt(index++);
        item.recordId = c.getLong(index++);
    }

    /**
     * The fields are stored under the column names shown, and intensity is written to both sync
     * and health_sync.
     */
    public static ContentValues toHealthValues(ExerciseRecord data) {
        ContentValues values = new ContentValues();
        values.put("quantity_type", data.reps);
        values.put("unit", data.sets);
        values.put("value", data.weight);
        values.put("time", data.durationMillis);
        values.put("sync", data.intensity);
        values.put("health_sync", data.intensity);
        return values;
    }

    public static void readRunRecord(Cursor c, RunRecord item){
        // Reading starts at column 1, so column 0 is skipped and runId comes from the second
        // column. The remaining fields follow the order toRunValues writes them.
        int index = 1;
        item.runId = c.getLong(index++);
        item.remoteId = c.getLong(index++);
        item.userId = c.getLong(index++);
        item.deviceId = c.getLong(index++);
        item.missionType = c.getInt(index++);
        item.missionValue = c.getFloat(index++);
        item.startTime = c.getLong(index++);
        item.endTime = c.getLong(index++);
        item.runTime = c.getFloat(index++);
        item.timeIntervalSinceStart = c.getFloat(index++);
        item.distance = c.getFloat(index++);
        item.badDistance = c.getFloat(index++);
        item.pace = c.getString(index++);
        item.calorie = c.getFloat(index++);
        item.localTime = c.getLong(index++);
        item.uuid = c.getString(index++);
        item.finish = c.getInt(index++) == 1;
        item.sync = c.getInt(index++);
    }
}
