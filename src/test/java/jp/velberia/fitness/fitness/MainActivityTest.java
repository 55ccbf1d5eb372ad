/*
 * Tests how MainActivity routes at launch. A fresh install goes to the entry screen, a later
 * launch goes to the main screen, and an unfinished recent run also reopens the running screen.
 * MainActivity runs an interrupted-run check on BaseApplication.executor and posts a navigation
 * message 700 ms after launch. The tests control both. launch() uses a direct executor so the
 * check finishes before the delay ends. The slow-phone test blocks a single-thread executor so the
 * check ends only after the 700 ms message. The @After method restores a normal cached pool for
 * later tests.
 */
package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.common.util.concurrent.MoreExecutors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.velberia.fitness.fitness.ui.GuideActivity;
import jp.velberia.fitness.fitness.ui.RunningActivity;
import jp.velberia.fitness.fitness.ui.StartActivity;
import jp.velberia.fitness.fitness.ui.UserEntryActivity;
import unnamed.DatabaseManager;
import unnamed.RunRecord;
import unnamed.UserPreferences;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @After
    public void restoreExecutor() {
        // Both tests replace the static executor, so a fresh pool is restored and the next test
        // does not inherit a direct or blocked one.
        BaseApplication.executor = Executors.newCachedThreadPool();
    }

    private MainActivity launch() {
        // The interrupted-run check runs at once, so its message is queued before the 700 ms one.
        BaseApplication.executor = MoreExecutors.newDirectExecutorService();
        // setup() drives create, start and resume, which queues the check and the delayed
        // navigation.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Advancing 800 ms of looper time passes the 700 ms delay, so its navigation has already
        // happened when launch returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return activity;
    }

    /** A fresh install opens the entry screen; once its "not now" led to the guide's skip, a launch opens the main screen. */
    @Test
    public void theEntryScreenOpensUntilTheEntryFlowIsLeft() {
        MainActivity activity = launch();
        // The first activity started is the routing target, taken from the shadow's queue.
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserEntryActivity.class.getName(), entry.getComponent().getClassName());
        // A fresh install is expected to pass 0 as str_type, with -1 as the default if the extra
        // is missing.
        assertEquals(0, entry.getIntExtra("str_type", -1));
        // MainActivity finishes itself after handing off to the next screen.
        assertTrue(activity.isFinishing());
        UserEntryActivity entryScreen = Robolectric.buildActivity(UserEntryActivity.class, entry).setup().get();
        // Tapping "not now" on the entry screen sends the user on to the guide.
        entryScreen.findViewById(ViewIds.cancel_text).performClick();
        // The guide is started for a result, so it comes from that queue and not from the plain
        // started one.
        Intent guide = shadowOf(entryScreen).getNextStartedActivityForResult().intent;
        // Skipping the guide leaves the entry flow, which a later launch sees in the stored state.
        Robolectric.buildActivity(GuideActivity.class, guide).setup().get().findViewById(ViewIds.skip).performClick();
        // The relaunch reads the stored state and now routes to the main screen instead.
        activity = launch();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * An unfinished run from less than 30 minutes ago reopens the running screen over the main
     * screen, also when the check for it ends after the 700 ms delay, as on a slow phone.
     */
    @Test
    public void unfinishedRecentRunReopensRunningActivity() throws Exception {
        RunRecord run = new RunRecord();
        run.runId = System.currentTimeMillis();
        run.uuid = UUID.randomUUID().toString();
        // localTime is in seconds: 10 × 60 = 600 s ago, inside the 30-minute window (1800 s).
        run.localTime = System.currentTimeMillis() / 1000 - 10 * 60;
        run.status = 0;
        // Status 0 and finish false make the run look unfinished to the check.
        run.finish = false;
        assertTrue(DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertRunningRecord(run));
        // Marking the start as not first lets the launch take the main-screen route as well as
        // reopening the run.
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstStart(false);
        // The latch holds the single thread inside this first task, so the check MainActivity
        // submits waits in the queue behind it.
        CountDownLatch slow = new CountDownLatch(1);
        ExecutorService checks = Executors.newSingleThreadExecutor();
        checks.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        BaseApplication.executor = checks;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The 800 ms pass while the check is still blocked, so the 700 ms message runs before the
        // check does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Releasing the latch lets the queued check run.
        slow.countDown();
        // The single-thread executor runs tasks in order, so the completion of this empty task
        // means the check has finished; the wait is capped at 5 s.
        checks.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Runs the main-thread messages that the check posted once it finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        java.util.Set<String> started = new java.util.HashSet<>();
        // Every started intent is drained into a set, because the test does not fix the order in
        // which the two screens start.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(StartActivity.class.getName()));
        assertTrue(started.toString(), started.contains(RunningActivity.class.getName()));
    }
}
