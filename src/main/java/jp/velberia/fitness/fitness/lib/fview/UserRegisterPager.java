package jp.velberia.fitness.fitness.lib.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the register flow. With scrolling switched off (setIsScroll(false)) a swipe does
 * not change the page; only setCurrentItem does, so each page is left through its own button.
 */
public class UserRegisterPager extends ViewPager {
    public boolean isScroll = true;

    public UserRegisterPager(Context context) {
        super(context);
    }

    public UserRegisterPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScroll(boolean isScroll) {
        this.isScroll = isScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isScroll && super.onTouchEvent(ev);
    }
}
