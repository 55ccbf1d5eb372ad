// Stand-in for AndWheel's com.yanzhenjie.wheel.WheelView (not served by any registry): a small
// working picker, not the library's 3-D wheel. It shows the adapter's items in a vertical
// scrolling list, holds the current index, moves it on a tap or setCurrentItem, and tells the
// change listeners (added with g, the library's shrunk name of addChangingListener).
package com.yanzhenjie.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.yanzhenjie.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    private final LinearLayout itemsLayout;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int currentItem = 0;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void g(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void setAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        itemsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            final int index = i;
            View item = adapter.getItem(i, null, itemsLayout);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            itemsLayout.addView(item);
        }
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        final View item = itemsLayout.getChildAt(index);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, Math.max(0, item.getTop() - (getHeight() - item.getHeight()) / 2));
            }
        });
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
    }
}
