// Stand-in for AndWheel's com.yanzhenjie.wheel.adapters.WheelViewAdapter (not served by any
// registry): the items a WheelView shows, one view each.
package com.yanzhenjie.wheel.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
