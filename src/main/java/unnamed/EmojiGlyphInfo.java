package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An emoji glyph: its size in font units, and how it draws.
 */
public interface EmojiGlyphInfo {
    int getWidth();

    int getHeight();

    void draw(Canvas canvas, float x, float y, Paint paint);
}
