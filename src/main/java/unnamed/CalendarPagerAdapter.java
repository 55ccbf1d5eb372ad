package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Calendar;

/**
 * Month pages of the calendar: two years back to one year ahead of the current month, each a
 * CalendarView. Positions map to months packed as yyyyMM.
 */
public class CalendarPagerAdapter extends PagerAdapter {
    public static final int MONTHS_BEFORE = 24;
    public static final int MONTHS_AFTER = 12;

    public Context context;
    public int weekStart;
    public int baseYear;
    public int baseMonth;
    public CalendarView.OnDateSelectedListener listener;

    public CalendarPagerAdapter(Context context, int weekStart) {
        this.context = context;
        this.weekStart = weekStart;
        Calendar c = Calendar.getInstance();
        baseYear = c.get(Calendar.YEAR);
        baseMonth = c.get(Calendar.MONTH) + 1;
    }

    public void setOnDateSelectedListener(CalendarView.OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The position of the current month. */
    public int getCurrentPosition() {
        return MONTHS_BEFORE;
    }

    /** The month shown at position, as yyyyMM. */
    public int getYearMonth(int position) {
        int months = baseYear * 12 + (baseMonth - 1) + position - MONTHS_BEFORE;
        return (months / 12) * 100 + months % 12 + 1;
    }

    public int getMonthKey(int position) {
        return getYearMonth(position);
    }

    @Override
    public int getCount() {
        return MONTHS_BEFORE + 1 + MONTHS_AFTER;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CalendarView view = new CalendarView(context);
        int ym = getYearMonth(position);
        view.setDisplayedMonth(ym / 100, ym % 100, weekStart);
        view.setOnDateSelectedListener(listener);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt on notifyDataSetChanged so new marks show. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
