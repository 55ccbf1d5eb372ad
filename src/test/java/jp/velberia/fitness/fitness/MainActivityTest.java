package jp.velberia.fitness.fitness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import jp.velberia.fitness.fitness.ui.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** A first start with no user and no stored run opens the main screen after 700 ms. */
    @Test
    public void firstStartOpensStartActivity() {
        // TODO: replacement server state: none needed (no user, offline start).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }
}
