/*
 * Draws a LevelProgressView into a 200×40 bitmap through the draw helper and reads single pixels
 * from it. The fill should end at progress times width over max. Progress above max should draw
 * the same as progress equal to max. A max of 0 should leave the bar clear.
 */
package jp.velberia.fitness.fitness.lib.fview;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class LevelProgressViewTest {

    private Bitmap draw(int progress, int max) {
        Context context = RuntimeEnvironment.getApplication();
        LevelProgressView view = new LevelProgressView(context, null);
        // Laying the view out gives it the 200 px width that the fill is scaled by; a view that is
        // never laid out has width 0.
        view.layout(0, 0, 200, 40);
        view.setMax(max);
        view.setProgress(progress);
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void fillsProgressTimesWidthOverMaxInTheLevelColour() {
        Bitmap bitmap = draw(3, 7);
        int levelColour = RuntimeEnvironment.getApplication().getResources()
                .getColor(unnamed.ColorRes.level_progress);
        // 3 * 200 / 7 = 85 px filled, the rest left clear.
        assertEquals(levelColour, bitmap.getPixel(84, 20));
        // Pixel 84 lies just inside the 85 px fill and pixel 86 lies just past it.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(86, 20));
    }

    @Test
    public void clampsProgressPastMaxAndDrawsNothingWithoutMax() {
        assertEquals(Color.TRANSPARENT, draw(5, 0).getPixel(1, 20));
        // Comparing the last column of 9/7 with that of 7/7 checks the clamping without depending
        // on which colour a full bar uses.
        assertEquals(draw(7, 7).getPixel(199, 20), draw(9, 7).getPixel(199, 20));
    }
}
