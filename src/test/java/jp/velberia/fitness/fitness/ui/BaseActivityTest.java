/*
 * Checks under Robolectric which permission request codes BaseActivity passes to its permission
 * callback. A small subclass gives it an AppCompat theme so it can be created. The test then feeds
 * results straight into onRequestPermissionsResult and compares the codes the callback collected.
 */
package jp.velberia.fitness.fitness.ui;

import jp.velberia.fitness.fitness.AppTestBase;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTestBase {
    public static class TestActivity extends BaseActivity {
        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            // The theme must be set before super.onCreate, because AppCompat activities refuse to
            // start without an AppCompat theme.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void permissionResultReachesTheCallbackOnlyForHandledCodes() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final List<Integer> granted = new ArrayList<>();
        activity.setPermissionCallback(granted::add);
        int ok = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        String[] names = {"a", "b"};
        // With every result granted, codes 2 and 9 never reach the callback, while 0, 1, 6, 7 and
        // 8 do. The two later calls each carry a denial and add nothing, so the list stays exactly
        // 0, 1, 6, 7, 8.
        for (int code : new int[]{0, 1, 2, 6, 7, 8, 9}) {
            activity.onRequestPermissionsResult(code, names, new int[]{ok, ok});
        }
        activity.onRequestPermissionsResult(1, names, new int[]{ok, denied});
        activity.onRequestPermissionsResult(7, names, new int[]{denied});
        assertEquals(Arrays.asList(0, 1, 6, 7, 8), granted);
    }
}
