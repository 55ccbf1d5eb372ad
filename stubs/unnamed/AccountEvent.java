// Stand-in for the tutorial overlay library's controller (no registry serves the library): puts a
// dimmed layer over the activity's window with holes over the page's highlighted views, inflates
// the page's hint layout on it, goes to the next page on a tap and removes itself after the last.
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AccountEvent {

    public final TourManager tour;
    public int current = -1;
    public Overlay overlay;

    public AccountEvent(TourManager tour) {
        this.tour = tour;
    }

    public void show() {
        final ViewGroup decor = (ViewGroup) tour.activity.getWindow().getDecorView();
        // Posted, so that the highlighted views have been laid out.
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (tour.activity.isFinishing()) {
                    return;
                }
                overlay = new Overlay(tour.activity);
                decor.addView(overlay, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (tour.listener != null) {
                    tour.listener.onShowed(AccountEvent.this);
                }
                showPage(0);
            }
        });
    }

    public void showPage(int index) {
        current = index;
        overlay.removeAllViews();
        TutorialBuilder page = tour.pages.get(index);
        if (page.layoutRes != 0) {
            View content = LayoutInflater.from(tour.activity).inflate(page.layoutRes, overlay, false);
            overlay.addView(content);
            if (page.inflateListener != null) {
                page.inflateListener.onLayoutInflated(content);
            }
        }
        overlay.invalidate();
    }

    public void next() {
        if (current + 1 < tour.pages.size()) {
            showPage(current + 1);
        } else {
            remove();
        }
    }

    public void remove() {
        if (overlay == null || overlay.getParent() == null) {
            return;
        }
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        if (tour.listener != null) {
            tour.listener.onRemoved(this);
        }
    }

    public class Overlay extends FrameLayout {
        public final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(true);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            setOnClickListener(v -> next());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0xb2000000);
            if (current >= 0) {
                for (HighlightBuilder highlight : tour.pages.get(current).highlights) {
                    RectF bounds = highlight.getHighlightBounds(this);
                    switch (highlight.getShape()) {
                        case CIRCLE:
                            canvas.drawCircle(bounds.centerX(), bounds.centerY(),
                                    highlight.getDefaultRadius() + highlight.padding, clear);
                            break;
                        case OVAL:
                            canvas.drawOval(bounds, clear);
                            break;
                        case ROUND_RECTANGLE:
                            canvas.drawRoundRect(bounds, highlight.getRadius(), highlight.getRadius(), clear);
                            break;
                        default:
                            canvas.drawRect(bounds, clear);
                    }
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
