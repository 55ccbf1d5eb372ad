/*
 * Measures an emoji glyph to match the paint's font: getSize scales the glyph's width by the ratio
 * of the font height to the glyph height and caches the result in spanWidth.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Span that draws an emoji glyph in place of its text, scaled to the line's font height.
 */
public abstract class BaseEmojiSpan extends ReplacementSpan {
    public final EmojiGlyphInfo glyphInfo;
    public final Paint.FontMetricsInt tmpFontMetrics = new Paint.FontMetricsInt();
    /**
     * Stays at -1 until getSize has run at least once.
     */
    public int spanWidth = -1;

    public BaseEmojiSpan(EmojiGlyphInfo glyphInfo) {
        this.glyphInfo = glyphInfo;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.getFontMetricsInt(tmpFontMetrics);
        // Example: ascent -30 and descent 10 give a height of 40; a glyph 20 high and 24 wide then
        // gets a width of 24 * 2 = 48.
        int fontHeight = Math.abs(tmpFontMetrics.descent - tmpFontMetrics.ascent);
        float ratio = fontHeight * 1.0f / glyphInfo.getHeight();
        spanWidth = (int) (glyphInfo.getWidth() * ratio);
        // Passing the paint's own metrics out keeps the line height that of the surrounding text
        // instead of the glyph's.
        if (fm != null) {
            fm.ascent = tmpFontMetrics.ascent;
            fm.descent = tmpFontMetrics.descent;
            fm.top = tmpFontMetrics.top;
            fm.bottom = tmpFontMetrics.bottom;
        }
        return spanWidth;
    }

    public int getSpanWidth() {
        return spanWidth;
    }

    public EmojiGlyphInfo getGlyphInfo() {
        return glyphInfo;
    }
}
