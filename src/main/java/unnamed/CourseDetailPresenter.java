/*
 * Fills a Leanback detail panel's title, subtitle, body and four tag views from an item. It then
 * hides empty text views and sets top margins so that each visible view's baseline sits a set
 * distance below the one above. Each ViewHolder measures its font metrics and spacing dimensions
 * once, when it is created. A pre-draw listener trims title lines and picks the body's line limit,
 * cancelling draws until the layout settles, then removes itself. The listener is added on attach
 * and after each title layout change. refresh rebinds new data into the holder that was bound
 * last.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

public class CourseDetailPresenter extends Presenter {
    /**
     * Last holder passed to onBindViewHolder; refresh rebinds into it.
     */
    public ViewHolder holder;

    @Override
    public void onBindViewHolder(final Presenter.ViewHolder vh, final Object item) {
        // Text is filled in first, so the emptiness checks below see the new item's text. If the
        // item is neither type, the views keep their previous text.
        bindDetails(holder = (ViewHolder) vh, item);
        boolean hasTitle = !TextUtils.isEmpty(holder.title.getText());
        if (!hasTitle) {
            // An empty title takes no space.
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            // The extra spacing is set so that the resulting line height equals titleLineSpacing.
            // For example, a target of 40 with a current height of 34 and extra of 2 gives extra
            // 8, and the height becomes 34 - 2 + 8 = 40.
            holder.title.setLineSpacing(holder.titleLineSpacing - holder.title.getLineHeight() + holder.title.getLineSpacingExtra(), holder.title.getLineSpacingMultiplier());
            // Restores the max lines read from the layout, undoing any reduction the pre-draw
            // listener made for an earlier item.
            holder.title.setMaxLines(holder.titleMaxLines);
        }
        setTopMargin(holder.title, holder.titleBaseline);
        boolean hasSubtitle = !TextUtils.isEmpty(holder.subtitle.getText());
        if (!hasSubtitle) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            // Place the subtitle's baseline relative to the text above it
            if (hasTitle) {
                // underTitleMargin is a baseline-to-baseline distance, so the title's descent is
                // subtracted and the subtitle's negative ascent is added. For example, 40 + (-20)
                // - 6 gives a top margin of 14.
                setTopMargin(holder.subtitle, holder.underTitleMargin + holder.subtitleFontMetrics.ascent - holder.titleFontMetrics.descent);
            } else {
                setTopMargin(holder.subtitle, 0);
            }
        }
        boolean hasBody = !TextUtils.isEmpty(holder.body.getText());
        if (!hasBody) {
            holder.body.setVisibility(View.GONE);
            return;
        }
        else {
            holder.body.setVisibility(View.VISIBLE);
            holder.body.setLineSpacing(holder.bodyLineSpacing - holder.body.getLineHeight() + holder.body.getLineSpacingExtra(), holder.body.getLineSpacingMultiplier());
            // The body's gap is measured from the nearest visible view above it, using that view's
            // descent.
            if (hasSubtitle) {
                setTopMargin(holder.body, holder.underSubtitleMargin + holder.bodyFontMetrics.ascent - holder.subtitleFontMetrics.descent);
            } else if (hasTitle) {
                setTopMargin(holder.body, holder.underTitleMargin + holder.bodyFontMetrics.ascent - holder.titleFontMetrics.descent);
            } else {
                setTopMargin(holder.body, 0);
            }
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup) {
        // The view is not attached to the parent here; Leanback adds it itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.tv_item_course_detail, viewGroup, false));
    }

    @Override
    public void onUnbindViewHolder(final Presenter.ViewHolder vh) {
    }

    /**
     * The listener is kept only while the view is attached to a window.
     */
    @Override
    public void onViewAttachedToWindow(final Presenter.ViewHolder vh) {
        ((ViewHolder) vh).installPreDrawListener();
        super.onViewAttachedToWindow(vh);
    }

    @Override
    public void onViewDetachedFromWindow(final Presenter.ViewHolder vh) {
        ((ViewHolder) vh).removePreDrawListener();
        super.onViewDetachedFromWindow(vh);
    }

    public final void bindDetails(final ViewHolder detailsViewHolder, final Object o) {
        // The two type checks are independent. An item that is both types gets every field set,
        // while one that is only a CourseItem leaves the body's previous text.
        if (o instanceof CourseItem) {
            final CourseItem bean = (CourseItem) o;
            detailsViewHolder.getTitle().setText(bean.name);
            detailsViewHolder.getSubtitle().setText(bean.primaryCategoryName);
            TextView tv = detailsViewHolder.getTag1();
            Context ctx = detailsViewHolder.getTag1().getContext();
            int i = StringResourceIds.course_card_time;
            // Duration is shown in whole minutes, rounded up
            int j = (int) Math.ceil(bean.firstSectionTime / 60f);
            // For example, a firstSectionTime of 125 gives 125 / 60f ≈ 2.08, shown as 3; a value
            // of 0 shows 0.
            tv.setText(ctx.getString(i, String.valueOf(j)));
            TextView tv2 = detailsViewHolder.getTag2();
            Context ctx2 = detailsViewHolder.getTag2().getContext();
            int i2 = StringResourceIds.course_card_calorie;
            tv2.setText(ctx2.getString(i2, String.valueOf(bean.firstSectionCalorie)));
            detailsViewHolder.getTag3().setText(bean.level);
            // A coin price of 0 means free; any other value shows the not-free label and color.
            detailsViewHolder.getTag4().setText((bean.coin == 0) ? StringResourceIds.course_free : StringResourceIds.course_not_free);
            TextView tv3 = detailsViewHolder.getTag4();
            Context ctx3 = detailsViewHolder.getTag4().getContext();
            // Uses the same coin == 0 rule as the label above, so the label text and background
            // color always agree.
            int i3 = bean.coin == 0 ? ColorRes.tv_card_free : ColorRes.step_count_allow_button;
            tv3.setBackgroundColor(ctx3.getResources().getColor(i3));
        }
        if (!(o instanceof Course)) {
            return;
        }
        Course bean2 = (Course) o;
        detailsViewHolder.getBody().setText(bean2.getDescription());
    }

    public void refresh(final Object o) {
        ViewHolder vh = this.holder;
        // Nothing to refresh until onBindViewHolder has bound a holder.
        if(vh == null) {
            return;
        }
        // Rebinds into whichever holder was bound most recently, not necessarily the one showing
        // the old item.
        onBindViewHolder(vh, o);
    }

    public final void setTopMargin(final TextView textView, final int topMargin) {
        // The cast requires the view's layout params to be MarginLayoutParams. Setting them again
        // makes the new margin take effect in the next layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Holds the views and the layout metrics that every bind reuses, together with the pre-draw
     * listener that adjusts line limits.
     */
    public static class ViewHolder extends Presenter.ViewHolder {
        public final TextView body;
        public final Paint.FontMetricsInt bodyFontMetrics;
        public final int bodyLineSpacing;
        public final int longBodyMaxLines;
        /**
         * Null while no listener is installed; installPreDrawListener and removePreDrawListener
         * use it as the installed flag.
         */
        public ViewTreeObserver.OnPreDrawListener preDrawListener;
        public final int shortBodyMaxLines;
        public final TextView subtitle;
        public final Paint.FontMetricsInt subtitleFontMetrics;
        public final TextView tag1;
        public final TextView tag2;
        public final TextView tag3;
        public final TextView tag4;
        public final TextView title;
        public final Paint.FontMetricsInt titleFontMetrics;
        public final int titleLineSpacing;
        public final int titleMaxLines;
        public final int titleBaseline;
        public final int underSubtitleMargin;
        public final int underTitleMargin;

        public ViewHolder(final View view) {
            super(view);
            title = (TextView) view.findViewById(ViewIds.lb_details_description_title);
            subtitle = (TextView) view.findViewById(ViewIds.lb_details_description_subtitle);
            body = (TextView) view.findViewById(ViewIds.lb_details_description_body);
            tag1 = view.findViewById(ViewIds.tag1);
            tag2 = view.findViewById(ViewIds.tag2);
            tag3 = view.findViewById(ViewIds.tag3);
            tag4 = view.findViewById(ViewIds.tag4);
            Paint.FontMetricsInt titleFontMetricsInt = measureFontMetrics(title);
            // Ascent is negative, so the result is the title's top margin. For example, a baseline
            // of 60 and an ascent of -28 give 32.
            titleBaseline = view.getResources().getDimensionPixelSize(DimenIds.lb_details_description_title_baseline) + titleFontMetricsInt.ascent;
            underTitleMargin = view.getResources().getDimensionPixelSize(DimenIds.lb_details_description_under_title_baseline_margin);
            underSubtitleMargin = view.getResources().getDimensionPixelSize(DimenIds.lb_details_description_under_subtitle_baseline_margin);
            titleLineSpacing = view.getResources().getDimensionPixelSize(DimenIds.lb_details_description_title_line_spacing);
            bodyLineSpacing = view.getResources().getDimensionPixelSize(DimenIds.lb_details_description_body_line_spacing);
            shortBodyMaxLines = 14;
            longBodyMaxLines = 17;
            titleMaxLines = title.getMaxLines();
            titleFontMetrics = measureFontMetrics(title);
            subtitleFontMetrics = measureFontMetrics(subtitle);
            bodyFontMetrics = measureFontMetrics(body);
            // Each title relayout, such as one caused by new text, reinstalls the listener so the
            // line limits are fitted again after it has removed itself.
            title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override // android.view.View.OnLayoutChangeListener
                public void onLayoutChange(View changedView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    installPreDrawListener();
                }
            });
        }

        public TextView getBody() {
            return this.body;
        }

        public final Paint.FontMetricsInt measureFontMetrics(final TextView textView) {
            // Flag 1 is anti-aliasing. Matching the view's size and typeface makes the returned
            // ascent (negative) and descent (positive) match the drawn text.
            Paint paint = new Paint(1);
            paint.setTextSize(textView.getTextSize());
            paint.setTypeface(textView.getTypeface());
            return paint.getFontMetricsInt();
        }

        public TextView getSubtitle() {
            return this.subtitle;
        }

        public TextView getTag1() {
            return this.tag1;
        }

        public TextView getTag2() {
            return this.tag2;
        }

        public TextView getTag3() {
            return this.tag3;
        }

        public TextView getTag4() {
            return this.tag4;
        }

        public TextView getTitle() {
            return this.title;
        }

        public void installPreDrawListener() {
            if(preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Shorten the title while the subtitle is pushed out of the view
                        if (subtitle.getVisibility() == View.VISIBLE && subtitle.getTop() > view.getHeight() && title.getLineCount() > 1) {
                            // Returning false cancels this frame, so the layout is redone. The
                            // title loses one line per pass until the subtitle's top is within the
                            // view or the title is a single line.
                            title.setMaxLines(title.getLineCount() - 1);
                            return false;
                        }
                        // Fit the body's line count to the space left by the title
                        final int targetMaxLines = (title.getLineCount() > 2) ? shortBodyMaxLines : longBodyMaxLines;
                        // Titles over two lines allow 14 body lines, others 17.
                        if (body.getMaxLines() != targetMaxLines) {
                            body.setMaxLines(targetMaxLines);
                            // Cancels the frame so the body is laid out again with its new limit
                            // before drawing.
                            return false;
                        }
                        // Both checks are settled, so the listener removes itself and lets the
                        // draw go ahead.
                        removePreDrawListener();
                        return true;
                    }
                };
                view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        }

        public void removePreDrawListener() {
            if(preDrawListener != null) {
                view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                preDrawListener = null;
            }
        }
    }
}
