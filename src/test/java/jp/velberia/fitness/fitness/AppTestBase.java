package jp.velberia.fitness.fitness;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jp.velberia.fitness.fitness.server.ReplacementServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part shared by the app's tests: a replacement server on 127.0.0.1 per test class,
 * which the app reads through fitness.api.url when its singletons are made, and fresh singletons
 * for each test (Robolectric makes a new application per test but keeps the classes' statics).
 */
public abstract class AppTestBase {
    private static final String[] SINGLETONS = {"unnamed.MomentApi", "unnamed.DatabaseManager",
            "unnamed.DatabaseHelper", "unnamed.UserPreferences", "unnamed.ReminderManager",
            "unnamed.VideoDownloader", "unnamed.VideoManager", "unnamed.SoundManager",
            "unnamed.RunRecordStore", "unnamed.AppManagers"};

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper while the app's worker threads and the server answer, until the
     * condition holds (at most 10 s), then once more; tells whether it held. The condition is
     * asked once per round, so one that takes something (a started intent) may do so.
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                ShadowLooper.idleMainLooper();
                return true;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    @After
    public void resetSingletons() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
