/* Stand-in for com.7heaven.widgets:segmentcontrol (com.sevenheaven.segmentcontrol.SegmentControl), which no
 * open registry serves: a row of equal segments, their texts from the layout's android:entries string
 * array, the selected one filled; a tap selects a segment and reports its index. Written from the app's calls. */
package com.sevenheaven.segmentcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SegmentControl extends View {
    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private CharSequence[] texts = new CharSequence[0];
    private int selected = 0;
    private OnSegmentControlClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFF2E7D32;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            int entries = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "entries", 0);
            if (entries != 0) {
                texts = context.getResources().getTextArray(entries);
            }
        }
        paint.setTextSize(36f);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public int getCount() {
        return texts.length;
    }

    public void setSelectedIndex(int index) {
        this.selected = index;
        invalidate();
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (paint.getTextSize() * 2);
        setMeasuredDimension(resolveSize(h * Math.max(1, texts.length) * 2, widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.length == 0) return;
        float w = (float) getWidth() / texts.length;
        for (int i = 0; i < texts.length; i++) {
            paint.setStyle(i == selected ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(color);
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selected ? 0xFFFFFFFF : color);
            canvas.drawText(texts[i].toString(), i * w + w / 2, getHeight() / 2f + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && texts.length > 0 && getWidth() > 0) {
            int index = (int) (event.getX() * texts.length / getWidth());
            index = Math.max(0, Math.min(texts.length - 1, index));
            performClick();
            selected = index;
            invalidate();
            if (listener != null) {
                listener.onSegmentControlClick(index);
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
