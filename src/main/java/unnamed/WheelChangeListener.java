package unnamed;

import com.yanzhenjie.wheel.OnWheelChangedListener;

/**
 * Told when a wheel's current item changes: onChanged(wheel, old index, new index).
 */
public interface WheelChangeListener extends OnWheelChangedListener {
}
