/*
 * Runs DatabaseManager against a fresh database in every test, checking that each table's saves
 * read back and that updates, sync flags and deletes change what the queries return. setUp drops
 * the cached DatabaseHelper, DatabaseManager and UserPreferences singletons before asking for a
 * new manager, so the manager opens files under the new test application. The tests save model
 * objects, query them back through the manager's getters and compare fields. One test registers a
 * ContentObserver by table name and counts which notifications reach it once the main looper runs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseManagerTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // Robolectric builds a new Application for each test, but static singletons live on across
        // tests in the same run.
        context = RuntimeEnvironment.getApplication();
        // Each test gets a fresh application and files directory; drop the singletons of the last one.
        Field helper = DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        DatabaseManager.instance = null;
        UserPreferences.instance = null;
        // Runs only after the three singletons are null; otherwise the manager from the previous
        // test would come back, bound to the last application's files.
        db = DatabaseManager.getInstance(context);
    }

    /**
     * Builds an active reminder for user 7 with courses "3,4" and an end 86400 after its start.
     */
    private static Reminder reminder(String uuid, long startDate) {
        Reminder reminder = new Reminder();
        reminder.uuid = uuid;
        reminder.userId = 7;
        reminder.courseIds = "3,4";
        reminder.startDate = startDate;
        reminder.endDate = startDate + 86400;
        reminder.active = true;
        return reminder;
    }

    @Test
    public void remindersAreSavedListedUpdatedByUuidAndDeleted() {
        assertTrue(db.saveReminder(reminder("a", 100)));
        assertTrue(db.saveReminder(reminder("b", 200)));
        ArrayList<Reminder> all = db.getAllReminders();
        assertEquals(2, all.size());
        // b, saved second with the larger startDate, comes first in the list.
        assertEquals("b", all.get(0).uuid);

        Reminder changed = reminder("a", 100);
        changed.noticeTime = 15;
        // Saving again with uuid a updates that row instead of adding one, so the count stays at
        // 2.
        assertTrue(db.saveReminder(changed));
        assertEquals(2, db.getAllReminders().size());
        Reminder stored = db.getReminderByUuid("a");
        assertEquals(15, stored.noticeTime);
        // The stored row keeps the other fields as well as the new noticeTime.
        assertEquals("3,4", stored.courseIds);

        // Deletion is by the row id read back from the database, and the deleted reminder drops
        // out of the full list.
        assertTrue(db.markReminderDeleted(stored.id));
        assertEquals(1, db.getAllReminders().size());
    }

    @Test
    public void exerciseRecordIsSavedCountedAndMarkedSynced() {
        CourseLog log = new CourseLog();
        log.userId = 7;
        log.courseId = 12;
        log.totalTime = 300;
        log.endTime = System.currentTimeMillis();
        log.uuid = "log-1";
        assertTrue(db.saveExerciseRecord(log));
        // Counting is by user id, here 7.
        assertEquals(1, db.countExerciseRecords(7));
        // A new record starts unsynced.
        assertEquals(1, db.getUnsyncedExerciseRecords().size());

        // Items still marked 0 are skipped; the uploaded one carries sync 1 and its server id.
        log.sync = 1;
        log.recordId = 99;
        ArrayList<CourseLog> uploaded = new ArrayList<>();
        uploaded.add(log);
        assertTrue(db.markExerciseRecordsSynced(uploaded));
        assertEquals(0, db.getUnsyncedExerciseRecords().size());
        // Marking a record synced keeps it in the count.
        assertEquals(1, db.countExerciseRecords(7));
    }

    @Test
    public void latestRunningRecordIsEmptyThenTheSavedRun() {
        // With no runs stored the query still returns a RunRecord, with runId 0, instead of null.
        RunRecord empty = db.getLatestRunningRecord();
        assertEquals(0, empty.runId);

        RunRecord run = new RunRecord();
        run.runId = 1000;
        run.userId = 7;
        run.distance = 3.5f;
        run.pace = "5'30\"";
        run.localTime = 1234;
        run.uuid = "run-1";
        run.finish = true;
        assertTrue(db.insertRunningRecord(run));

        RunRecord latest = db.getLatestRunningRecord();
        assertEquals(1000, latest.runId);
        assertEquals(3.5f, latest.distance, 0.001f);
        assertEquals("5'30\"", latest.pace);
        assertTrue(latest.finish);
        // The distance for user 7 comes from the one saved run, 3.5.
        assertEquals(3.5f, db.getRunningDistance(7), 0.001f);
    }

    @Test
    public void weightKeepsOneRowPerDay() {
        Calendar day = Calendar.getInstance();
        // Both weights fall on the same calendar day, at 08:00 here and at 20:00 below.
        day.set(2024, Calendar.MAY, 10, 8, 0, 0);
        ExerciseRecord morning = new ExerciseRecord();
        morning.reps = 1;
        morning.sets = 2;
        morning.weight = 60f;
        morning.durationMillis = day.getTimeInMillis();
        assertTrue(db.saveWeightRecord(morning));

        day.set(Calendar.HOUR_OF_DAY, 20);
        ExerciseRecord evening = new ExerciseRecord();
        evening.reps = 1;
        evening.sets = 2;
        evening.weight = 59f;
        evening.durationMillis = day.getTimeInMillis();
        assertTrue(db.saveWeightRecord(evening));

        ArrayList<ExerciseRecord> weights = db.getWeightRecords();
        // The evening save replaced the morning row, so one row remains, holding the later 59.
        assertEquals(1, weights.size());
        assertEquals(59f, weights.get(0).weight, 0.001f);
    }

    @Test
    public void momentsAndCommentsReadBackThroughTheirIndexes() {
        Moment first = new Moment();
        first.serverId = 501;
        first.userId = 7;
        first.content = "run #morning";
        first.images.add("a.jpg");
        first.imageRatios.add(1.5f);
        Moment second = new Moment();
        second.serverId = 502;
        second.userId = 8;
        ArrayList<Moment> moments = new ArrayList<>();
        moments.add(first);
        moments.add(second);
        // Both moments are saved under index 0, 0, which getMoments reads back below.
        db.saveMoments(moments, 0, 0);

        ArrayList<Moment> publicList = db.getMoments(0, 0, 7);
        assertEquals(2, publicList.size());
        // The moments come back in the order they were saved, with their image lists and ratios
        // restored.
        assertEquals(501, publicList.get(0).serverId);
        assertEquals("a.jpg", publicList.get(0).images.get(0));
        assertEquals(1.5f, publicList.get(0).imageRatios.get(0), 0.001f);
        // The hashtag is read out of the content "run #morning" without its hash sign.
        assertEquals("morning", publicList.get(0).hashTags.get(0));
        // Not saved under the follow index, so that list stays empty.
        assertEquals(0, db.getMoments(1, 0, 7).size());

        Comment comment = new Comment();
        comment.serverId = 9;
        comment.momentId = 501;
        comment.content = "nice";
        // The comment is stored against moment 501 and is found only by that id.
        assertTrue(db.saveComment(comment));
        ArrayList<Comment> comments = db.getComments(501);
        assertEquals(1, comments.size());
        assertEquals("nice", comments.get(0).content);
        assertEquals(0, db.getComments(502).size());
    }

    @Test
    public void hashCacheStoresAndReplacesValues() {
        // A key that was never saved reads back as null.
        assertNull(db.getHash("follow_ids"));
        assertTrue(db.saveHash("follow_ids", "1,2"));
        // A second save under the same key replaces the value instead of failing.
        assertTrue(db.saveHash("follow_ids", "1,2,3"));
        assertEquals("1,2,3", db.getHash("follow_ids"));
    }

    @Test
    public void observerFiresOnNotify() {
        final int[] calls = {0};
        // The observer's handler is on the main looper, so onChange runs only when that looper
        // idles.
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                calls[0]++;
            }
        };
        DatabaseManager.registerObserver("reminder", observer);
        DatabaseManager.notifyChange2("reminder");
        // Both the plain and the id-carrying notify reach an observer registered for reminder; the
        // moment notify does not, which gives 2.
        DatabaseManager.notifyChangeWithId("reminder", "5");
        DatabaseManager.notifyChange2("moment");
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls[0]);

        DatabaseManager.unregisterObserver(observer);
        DatabaseManager.notifyChange2("reminder");
        // After unregistering, a reminder notify leaves the count at 2.
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls[0]);
    }

    @Test
    public void guestMenstruationRowsMoveToTheUser() {
        MenstruationRecord record = new MenstruationRecord();
        // User id -1 marks guest rows.
        record.userId = -1;
        record.startTimestamp = 1000;
        record.days = 5;
        assertTrue(db.saveMenstruation(record));
        assertEquals(1, db.getMenstruations(-1).size());

        // updateMenstruationUser reassigns the guest rows to user 42, so none remain under -1.
        assertTrue(db.updateMenstruationUser(42));
        assertEquals(0, db.getMenstruations(-1).size());
        assertEquals(5, db.getMenstruations(42).get(0).days);
        // With no guest rows left there is nothing to move, which still succeeds.
        assertTrue(db.updateMenstruationUser(43));
    }

    @Test
    public void syncFlagsAreSetResetAndCleared() {
        assertTrue(db.saveReminder(reminder("a", 100)));
        assertEquals(1, db.getUnsyncedReminders().size());
        // Marking the table synced clears the unsynced list, and resetting the flags brings the
        // row back into it.
        assertTrue(db.markTableSynced("reminder"));
        assertEquals(0, db.getUnsyncedReminders().size());
        assertTrue(db.resetSyncFlags("reminder"));
        assertEquals(1, db.getUnsyncedReminders().size());
        assertTrue(db.markTableSynced("reminder"));
        // Once marked synced again, the row is removed by deleteSyncedRows, which leaves the table
        // empty.
        assertTrue(db.deleteSyncedRows("reminder"));
        assertEquals(0, db.getAllReminders().size());
    }
}
