package jp.velberia.fitness.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.velberia.fitness.fitness.server.ReplacementServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: the host's part of a launch. The replacement server starts on
 * 127.0.0.1 and the app points at it, the launcher activity (MainActivity, or TVMainActivity with
 * -Dlaunch.tv=true) starts, the main looper runs, and the screen reached is printed and saved as
 * target/screen.png. Its class name is no test name, so the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        boolean tv = Boolean.getBoolean("launch.tv");
        Class<? extends Activity> launcher = tv ? TVMainActivity.class : MainActivity.class;
        Activity shown = Robolectric.buildActivity(launcher).setup().get();
        // The launch screen moves on after a delay (700 ms on the phone; on TV 3 s of the wall
        // clock once the workers' start-up loads have answered, up to 10 s), so real time passes too.
        Intent next = null;
        for (int second = 0; second < 12 && next == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(shown).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(1000);
            }
        }
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View root = shown.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.screenshot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + shown.getClass().getName() + " (screenshot " + png.getAbsolutePath() + ")");
    }
}
