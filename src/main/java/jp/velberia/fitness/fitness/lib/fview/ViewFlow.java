/*
 * Lays out pages side by side in one horizontal LinearLayout inside a horizontal scroll view, and
 * stretches each page to this view's width whenever the size changes. Every scroll change goes to
 * the indicator. When the scroll offset lands exactly on a page boundary, the page there is
 * reported as selected. currentPage keeps the last reported page so that the same page is not
 * reported twice in a row.
 */
package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pages, each as wide as this view, scrolled sideways. A FlowListener set as its
 * indicator hears the scrolling and the page that comes to rest.
 */
public class ViewFlow extends HorizontalScrollView {
    public LinearLayout pages;
    public FlowListener indicator;
    public int currentPage = -1;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.HORIZONTAL);
        super.addView(pages, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public int getViewsCount() {
        return pages.getChildCount();
    }

    public int getChildWidth() {
        return getWidth();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (int i = 0; i != pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = w;
        }
        pages.requestLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (indicator == null) {
            return;
        }
        indicator.onPageScrolled(l, t, oldl, oldt);
        int w = getChildWidth();
        // A page counts as selected only when the offset is an exact multiple of the width: width
        // 720 and offset 1440 give page 2, while offsets in between only report scrolling. A width
        // of 0 is skipped so that the modulo never divides by zero.
        if (w > 0 && l % w == 0) {
            int page = l / w;
            if (page != currentPage && page < getViewsCount()) {
                currentPage = page;
                indicator.onPageSelected(pages.getChildAt(page), page);
            }
        }
    }
}
