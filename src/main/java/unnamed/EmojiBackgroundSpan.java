/*
 * Draws an emoji glyph span on a Canvas. It works out the paint that the range's character styles
 * produce, fills the span's background colour when one is set, and overlays the EmojiCompat
 * indicator rectangle when that is enabled. It then lets the glyph info draw the emoji with the
 * resolved paint. One static fill paint for the indicator is shared by all instances, while each
 * span keeps its own scratch TextPaint for merging styles.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import androidx.emoji2.text.EmojiCompat;

public final class EmojiBackgroundSpan extends BaseEmojiSpan {
    public static Paint cachedPaint;
    public TextPaint scratchPaint;

    public EmojiBackgroundSpan(EmojiGlyphInfo glyphInfo) {
        super(glyphInfo);
    }

    /**
     * Built lazily on first use, so the indicator colour is read from EmojiCompat only once and
     * later changes to it are not picked up.
     */
    public static Paint obtainCachedPaint() {
        if (cachedPaint == null) {
            TextPaint textPaint = new TextPaint();
            cachedPaint = textPaint;
            textPaint.setColor(EmojiCompat.get().getEmojiSpanIndicatorColor());
            cachedPaint.setStyle(Paint.Style.FILL);
        }
        return cachedPaint;
    }

    /**
     * Returns null when the current paint is not a TextPaint and no style merging is needed; draw
     * then falls back to the raw paint.
     */
    public final TextPaint resolvePaint(CharSequence text, int start, int end, Paint currentPaint) {
        if (!(text instanceof Spanned)) {
            return currentPaint instanceof TextPaint ? (TextPaint) currentPaint : null;
        }

        Spanned spanned = (Spanned) text;
        CharacterStyle[] spans = spanned.getSpans(start, end, CharacterStyle.class);
        // Apply the other character styles when this span is not the only one
        if (spans.length != 0 && (spans.length != 1 || spans[0] != this)) {
            // Created once per span and reused on later draws.
            TextPaint textPaint = this.scratchPaint;
            if (textPaint == null) {
                textPaint = new TextPaint();
                this.scratchPaint = textPaint;
            }
            // Copying the current paint first lets each style layer onto the caller's settings
            // rather than onto leftovers from an earlier draw.
            textPaint.set(currentPaint);
            for (CharacterStyle characterStyle : spans) {
                characterStyle.updateDrawState(textPaint);
            }
            return textPaint;
        }

        return currentPaint instanceof TextPaint ? (TextPaint) currentPaint : null;
    }

    public void drawBackground(Canvas canvas, TextPaint paint, float left, float right, float top, float bottom) {
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        paint.setColor(paint.bgColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
        // Style and colour are restored because the same paint is then used to draw the glyph
        // itself.
        paint.setStyle(style);
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float xStart, int top, int y, int bottom, Paint currentPaint) {
        TextPaint resolvedPaint = resolvePaint(text, start, end, currentPaint);

        // A bgColor of 0 is fully transparent, so no background rectangle is drawn.
        if (resolvedPaint != null && resolvedPaint.bgColor != 0) {
            drawBackground(canvas, resolvedPaint, xStart, xStart + getSpanWidth(), top, bottom);
        }

        if (EmojiCompat.get().isEmojiSpanIndicatorEnabled()) {
            canvas.drawRect(xStart, top, xStart + getSpanWidth(), bottom, obtainCachedPaint());
        }

        getGlyphInfo().draw(canvas, xStart, y, resolvedPaint != null ? resolvedPaint : currentPaint);
    }
}
