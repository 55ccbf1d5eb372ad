package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the app's tables. Several tables are read by position (SELECT * with DbMapper's
 * positional reads), so the column order below must stay in step with DbMapper and
 * DatabaseManager. user_id/userId -1 marks a guest row; sync 0 marks a row not uploaded yet.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "fitness.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE hash (id INTEGER PRIMARY KEY AUTOINCREMENT, hash_key TEXT UNIQUE, hash_value TEXT)");
        db.execSQL("CREATE TABLE video_thumbnail (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, name TEXT)");
        db.execSQL("CREATE TABLE course_detail (id INTEGER PRIMARY KEY AUTOINCREMENT, course_id INTEGER, json TEXT,"
                + " last_timestamp INTEGER)");
        db.execSQL("CREATE TABLE joined_course (id INTEGER PRIMARY KEY AUTOINCREMENT, course_id INTEGER,"
                + " deleted INTEGER DEFAULT 0, sync INTEGER DEFAULT 0, create_timestamp INTEGER, update_timestamp INTEGER)");
        // Read in this order: id, has_joined, is_active, notice_time, start_time.
        db.execSQL("CREATE TABLE workout_plan (id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id INTEGER,"
                + " has_joined INTEGER DEFAULT 0, is_active INTEGER DEFAULT 1, notice_time INTEGER DEFAULT 10,"
                + " start_time INTEGER, json TEXT)");
        // DbMapper.readReminder reads these columns by position.
        db.execSQL("CREATE TABLE reminder (id INTEGER PRIMARY KEY AUTOINCREMENT, remoteId INTEGER, userId INTEGER,"
                + " courseIds TEXT, startDate INTEGER, endDate INTEGER, weeks INTEGER, time INTEGER, localTime INTEGER,"
                + " isActive INTEGER, noticeTime INTEGER, uuid TEXT, sync INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                + " group_id INTEGER)");
        // DbMapper.readExerciseRecord reads these columns by position; record_id -1 is not on the server.
        db.execSQL("CREATE TABLE exercise_record (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " device_id INTEGER, plan_id INTEGER, course_id INTEGER, section_id INTEGER, complete_percent INTEGER,"
                + " total_time INTEGER, photo_count INTEGER, finished INTEGER, calorie INTEGER, feel INTEGER,"
                + " local_time INTEGER, uuid TEXT, sync INTEGER DEFAULT 0, record_id INTEGER DEFAULT -1)");
        // DbMapper.readMoment reads these columns by position and skips the three index columns;
        // an index of -1 keeps the moment out of that list.
        db.execSQL("CREATE TABLE moment (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, user_id INTEGER,"
                + " type INTEGER, content TEXT, permission INTEGER, time INTEGER, calorie INTEGER, distance REAL,"
                + " course_id INTEGER, course_count INTEGER, pace TEXT, pos_str TEXT, pos_la REAL, pos_lo REAL,"
                + " images TEXT, video TEXT, ratio REAL, create_timestamp INTEGER, nick_name TEXT, avatar TEXT,"
                + " role INTEGER, like_count INTEGER, comment_count INTEGER, public_index INTEGER DEFAULT -1,"
                + " follow_index INTEGER DEFAULT -1, single_index INTEGER DEFAULT -1, course_name TEXT,"
                + " image_ratios TEXT, user_level INTEGER)");
        // DbMapper.readComment reads these columns by position.
        db.execSQL("CREATE TABLE comment (id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, moment_id INTEGER,"
                + " reply_id INTEGER, reply_name TEXT, content TEXT, permission INTEGER, create_timestamp INTEGER,"
                + " user_id INTEGER, nick_name TEXT, avatar TEXT, role INTEGER)");
        db.execSQL("CREATE TABLE menstruation (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                + " start_timestamp INTEGER, days INTEGER)");
        // DbMapper.readRunRecord reads these columns by position from column 1.
        db.execSQL("CREATE TABLE running_record (id INTEGER PRIMARY KEY AUTOINCREMENT, runId INTEGER, remoteId INTEGER,"
                + " userId INTEGER, deviceid INTEGER, missionType INTEGER, missionValue REAL, startTime INTEGER,"
                + " endTime INTEGER, runTime REAL, timeIntervalSinceStart REAL, distance REAL, badDistance REAL,"
                + " pace TEXT, calorie REAL, localTime INTEGER, uuid TEXT, finish INTEGER, sync INTEGER DEFAULT 0)");
        // quantity_type 1 is weight, unit 2 kg.
        db.execSQL("CREATE TABLE health (id INTEGER PRIMARY KEY AUTOINCREMENT, quantity_type INTEGER, unit INTEGER,"
                + " value REAL, time INTEGER, sync INTEGER DEFAULT 0, health_sync INTEGER DEFAULT 0)");
        // The analytics tables are read by position from column 0, so they have no id column.
        db.execSQL("CREATE TABLE event_tracking (userId TEXT, deviceId TEXT, eventTime TEXT, scene TEXT, action TEXT,"
                + " appVersion TEXT, sync INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE spent_time (userId TEXT, deviceId TEXT, eventTime TEXT, spentTime TEXT,"
                + " appVersion TEXT, sync INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
