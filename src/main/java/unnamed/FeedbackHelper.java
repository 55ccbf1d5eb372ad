/*
 * Replaces leanback's logo image view with a FeedbackView that paints the overlays on top of the
 * image. Each setter stores its value in the presenter's fields and calls refresh, which
 * invalidates the view; onDraw then reads those fields, so a draw shows the latest state. Setters
 * may run before onCreateView, in which case refresh does nothing and the first draw picks up the
 * stored values.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.widget.DetailsOverviewLogoPresenter;

/**
 * Logo presenter of the TV course detail row. It shows the course image as leanback's logo does,
 * and draws over it a message band (the feel hint after a workout; only while enabled) and the
 * download progress bar (while a download runs, until hide()).
 */
public class FeedbackHelper extends DetailsOverviewLogoPresenter {
    /**
     * The message band is drawn only when this is true and message is non-empty.
     */
    public boolean enabled = false;
    public String message = "";
    public int current = 0;
    public int total = 0;
    public boolean progressShown = false;
    public FeedbackView feedbackView;

    @Override
    public View onCreateView(ViewGroup parent) {
        // Takes the size limits and id of leanback's own logo view.
        ImageView logo = (ImageView) super.onCreateView(parent);
        feedbackView = new FeedbackView(parent.getContext());
        feedbackView.setId(logo.getId());
        feedbackView.setLayoutParams(logo.getLayoutParams());
        feedbackView.setAdjustViewBounds(true);
        feedbackView.setMaxWidth(logo.getMaxWidth());
        feedbackView.setMaxHeight(logo.getMaxHeight());
        feedbackView.setElevation(logo.getElevation());
        return feedbackView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public void showMessage(String message) {
        // Null is stored as empty text so the isEmpty check in onDraw hides the band.
        this.message = message == null ? "" : message;
        refresh();
    }

    public void updateProgress(int current, int total) {
        this.current = current;
        this.total = total;
        // Any progress update shows the bar and only hide() removes it; a total of 0 or less still
        // keeps it hidden when drawing.
        progressShown = true;
        refresh();
    }

    public void hide() {
        progressShown = false;
        refresh();
    }

    public final void refresh() {
        if (feedbackView != null) {
            feedbackView.invalidate();
        }
    }

    public class FeedbackView extends ImageView {
        public final Paint bandPaint = new Paint();
        public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint barPaint = new Paint();

        public FeedbackView(Context context) {
            super(context);
            // Semi-transparent black (alpha 160 of 255), used for the message band and for the
            // progress bar's track.
            bandPaint.setColor(Color.argb(160, 0, 0, 0));
            textPaint.setColor(Color.WHITE);
            // Text size follows the user's font scale: 16sp converted to pixels.
            textPaint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 16);
            barPaint.setColor(Color.WHITE);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();
            // The band is twice the text size; with scaledDensity 2 the text is 32px, the band
            // 64px and the progress bar a quarter of that, 16px.
            float band = textPaint.getTextSize() * 2;
            if (enabled && !TextUtils.isEmpty(message)) {
                canvas.drawRect(0, height - band, width, height, bandPaint);
                // Text starts a quarter band in from the left, and its baseline sits a third of
                // the text size below the band's middle; with height 500 and band 64 the baseline
                // is at 500 - 32 + 10.7 = 478.7.
                canvas.drawText(message, band / 4, height - band / 2 + textPaint.getTextSize() / 3, textPaint);
            }
            if (progressShown && total > 0) {
                float barHeight = band / 4;
                canvas.drawRect(0, 0, width, barHeight, bandPaint);
                // The fill fraction is capped at 1, so current above total draws a full bar; 3 of
                // 4 on a 400px wide view fills 300px. The total > 0 test above keeps this from
                // dividing by zero.
                canvas.drawRect(0, 0, width * Math.min(1f, (float) current / total), barHeight, barPaint);
            }
        }
    }
}
