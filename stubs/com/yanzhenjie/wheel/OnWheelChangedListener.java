// Stand-in for AndWheel's com.yanzhenjie.wheel.OnWheelChangedListener (not served by any
// registry): told when the wheel's current item changes.
package com.yanzhenjie.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
