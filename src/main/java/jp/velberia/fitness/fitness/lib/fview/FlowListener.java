package jp.velberia.fitness.fitness.lib.fview;

import android.view.View;

/**
 * Told by a ViewFlow as it scrolls and when a page is selected (a page indicator).
 */
public interface FlowListener {
    void onPageScrolled(int h, int v, int oldh, int oldv);

    void onPageSelected(View view, int position);

    void setViewFlow(ViewFlow view);
}
