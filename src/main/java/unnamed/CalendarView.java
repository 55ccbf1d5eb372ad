/*
 * Draws one month as a header row of weekday labels above a 6 by 7 grid of day cells. Cells before
 * and after the month show the neighbouring months' days in an inactive colour. Marks come from
 * static lists of YYYYMMDD integers shared by every instance: reminder and exercise icons, and
 * underlines for record, negated or predicted dates. setDisplayedMonth must run before onDraw
 * paints anything. onDraw stores signed day numbers in dayGrid, which the touch listener reads
 * through getDateAt to set the static selected date and notify the listener. recycleResources
 * frees the shared bitmaps and lists.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarView extends View {
    /**
     * origMonth is 0 for the shown month, 1 for the previous month and 2 for the next.
     */
    public static interface OnDateSelectedListener {
        public abstract void onDateSelected(int year, int month, int day, int origMonth);
    }

    /**
     * Scratch calendar that setDisplayedMonth, onDraw and getDateAt all overwrite.
     */
    public Calendar calendar;
    public Paint textPaint;
    /**
     * Set in onDraw from the view width, with height at 12/11 of the width; getDateAt hit-tests
     * with these values, so it depends on an earlier draw.
     */
    public float cellWidth = 0;
    public float cellHeight = 0;
    public String[] weekLabels;
    /**
     * Number of cells before day 1 that the previous month's last days fill.
     */
    public int leadingDays = 0;
    public int daysInMonth;
    /**
     * Holds year * 10000 + month * 100, so adding a day gives YYYYMMDD; 0 means no month is set,
     * and onDraw then draws nothing.
     */
    public int yearMonth = 0;
    /**
     * Per-cell day: positive for the shown month, the negated day number for neighbouring months;
     * written by onDraw and read by getDateAt.
     */
    public int[][] dayGrid;
    public OnDateSelectedListener listener;
    public float touchDownX = 0.0f;
    public float touchDownY = 0.0f;
    /**
     * Pixels the finger may move between down and up and still count as a tap (24 dp).
     */
    public int touchRadius;

    public static Bitmap reminderIcon;
    public Rect reminderRect;
    public static Bitmap recordIcon;
    public Rect recordRect;
    public Rect dayRect;
    public Paint linePaint;
    public Path dashPath;
    /**
     * Filled by getDateAt with the year, month, day and origMonth code that are passed to the
     * listener.
     */
    public int[] selectionInfo;

    /**
     * The date lists hold Integer YYYYMMDD values and are static, so every CalendarView shows the
     * same marks.
     */
    public static ArrayList reminderDates;
    public static ArrayList exerciseDates; // 운동 일정
    public static ArrayList recordDates; // 생리기록 표시 대상
    /**
     * Passed unchanged, together with recordEnd, to MenstruationRecord.isPredictedRecordDay.
     */
    public static int recordStart;
    public static int recordEnd;
    /**
     * Time of the first day in the run of consecutive record dates that ends at the latest one;
     * set by setRecordRange.
     */
    public static long recordStartMillis;
    /**
     * Last tapped date as YYYYMMDD, 0 when none; onDraw highlights it.
     */
    public static int selectedDate;
    public static int firstDayOfWeek = 6; // 0 (Sunday) - 6 (Saturday)

    /**
     * Runs once per instance from the constructor. It builds the paints, loads the shared icons if
     * absent and ensures the static lists are non-null, which onDraw relies on.
     */
    public final void init() {
        // layout initialize
        calendar = Calendar.getInstance();

        weekLabels = new String[7];
        weekLabels[0] = getContext().getString(StringResourceIds.reminder_sun);
        weekLabels[1] = getContext().getString(StringResourceIds.reminder_mon);
        weekLabels[2] = getContext().getString(StringResourceIds.reminder_tue);
        weekLabels[3] = getContext().getString(StringResourceIds.reminder_wed);
        weekLabels[4] = getContext().getString(StringResourceIds.reminder_thu);
        weekLabels[5] = getContext().getString(StringResourceIds.reminder_fri);
        weekLabels[6] = getContext().getString(StringResourceIds.reminder_sat);

        // initialize for drawing text.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(NetworkUtils.dpToPx(getContext(), 12.0f));

        linePaint = new Paint();
        linePaint.setColor(getContext().getResources().getColor(ColorRes.login_bonus_enabled));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);

        dashPath = new Path();

        float[] intervals = {6.0f, 4.0f};
        // linePaint carries a 6 px on, 4 px off dash pattern for the underlines.
        linePaint.setPathEffect(new DashPathEffect(intervals, 0.0f));

        // The icons are static and decoded only when null, so they load once and are reloaded by
        // the next init after recycleResources.
        if (reminderIcon == null) {
            reminderIcon = BitmapFactory.decodeResource(getContext().getResources(), DrawableRes.c_reminder);
        }
        if (recordIcon == null) {
            recordIcon = BitmapFactory.decodeResource(getContext().getResources(), DrawableRes.c_record);
        }
        if (reminderDates == null) {
            reminderDates = new ArrayList();
        }
        if (exerciseDates == null) {
            exerciseDates = new ArrayList();
        }
        if (recordDates == null) {
            recordDates = new ArrayList();
        }
        // Source rectangles cover the whole bitmap; they need the icons loaded just above.
        reminderRect = new Rect(0, 0, reminderIcon.getWidth(), reminderIcon.getHeight());
        recordRect = new Rect(0, 0, recordIcon.getWidth(), recordIcon.getHeight());
        dayRect = new Rect();

        touchRadius = NetworkUtils.dpToPx(getContext(), 24.0f);
        // initialize day state.
        dayGrid = new int[6][7];
        for (int v = 0; v != 6; v++) {
            for (int h = 0; h != 7; h++) {
                dayGrid[v][h] = 0;
            }
        }

        selectionInfo = new int[4];
        // Returning true on ACTION_DOWN keeps the view receiving the rest of the gesture,
        // including ACTION_UP.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isClick = false;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        isClick = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // check distance.
                        double dist = Math.sqrt(Math.pow(touchDownX - event.getX(), 2)
                                + Math.pow(touchDownY - event.getY(), 2));
                        // Tap test: with touchRadius at 72 px, a 30 px drift between down and up
                        // still counts, while a 100 px swipe does not.
                        if ((int) dist < touchRadius) {
                            isClick = true;
                        }
                        if (isClick) {
                            // selectedDate takes getDateAt's result even when it is 0 (a header
                            // tap), which clears the highlight; the listener only hears non-zero
                            // dates.
                            CalendarView.this.performClick();
                            // check date.
                            selectedDate = CalendarView.this.getDateAt(event.getX(), event.getY(), selectionInfo);
                            if (listener != null && selectedDate != 0) {
                                listener.onDateSelected(selectionInfo[0],
                                        selectionInfo[1],
                                        selectionInfo[2],
                                        selectionInfo[3]);
                            }
                            // Redraws to move the selection highlight.
                            invalidate();
                        }
                }
                return isClick;
            }
        });
    }

    /** Constructors for using view only in code. **/
    public CalendarView(Context context)
    {
        super(context);
        init();
    }

    @Override
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec)
    {
        // Only an AT_MOST height is replaced. With width 700, cells are 100 wide, the header is 50
        // px and six rows are about 109 px each: (700*6*12/11 + 350) / 7 = 704.
        int measureMode = MeasureSpec.getMode(heightMeasureSpec);

        if (measureMode == MeasureSpec.AT_MOST)
        {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            int measuredHeight = (measuredWidth * 6 * 12 / 11 + measuredWidth / 2) / 7;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, measureMode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // height of six and a half cell rows for the given width.
    public static int heightForWidth(int width) {
        // Each division truncates; width 700 gives 700/7 = 100, 1200/11 = 109, 109*13 = 1417,
        // 1417/2 = 708.
        return width / 7 * 12 / 11 * 13 / 2;
    }

    /**
     * The list is stored as given, so later changes by the caller show up, and recycleResources
     * empties the caller's list.
     */
    public static void setReminderDate(ArrayList<Integer> arrayList) {
        reminderDates = arrayList;
    }

    public static void setExerciseDate(ArrayList<Integer> arrayList) {
        exerciseDates = arrayList;
    }

    /**
     * Stores the record list and range, then finds the latest date and walks back day by day while
     * the previous day is also in the list. For {20180805, 20180806, 20180807} it stops at
     * 20180804, steps forward once and stores the time of 20180805.
     */
    public static void setRecordRange(ArrayList dateList, int start, int end) {
        recordDates = dateList;
        recordStart = start;
        recordEnd = end;

        int maxRecordDate = 0;
        // Elements must be Integer and the list non-null; negated entries are never larger than a
        // positive one, so a positive date wins when any exists.
        for(Object item : dateList) {
            if(((int)item) > maxRecordDate) maxRecordDate = (int)item;
        }
        Calendar c = Calendar.getInstance();
        // Splits YYYYMMDD: 20180807 gives d = 7, m = 201808 % 100 = 8, y = (20180807 - 800 - 7) /
        // 10000 = 2018.
        int d = maxRecordDate % 100;
        int m = (maxRecordDate - d) / 100 % 100;
        int y = (maxRecordDate - (m * 100) - d) / 10000;

        c.set(Calendar.YEAR, y);
        c.set(Calendar.MONTH, m-1);
        c.set(Calendar.DAY_OF_MONTH, d);
        // HOUR is the 12-hour field, so AM_PM keeps whatever value the calendar had.
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        int tmpDate;
        // contains boxes tmpDate to Integer, so it matches Integer entries only.
        do {
            c.add(Calendar.DATE, -1);
            tmpDate = c.get(Calendar.YEAR) *10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DATE);
        } while(recordDates.contains(tmpDate));

        c.add(Calendar.DATE, 1);
        recordStartMillis = c.getTimeInMillis();
    }

    // year: 2018, month: 7, firstDayOfWeek: Sunday(0) - Saturday(6).
    public void setDisplayedMonth(int year, int month, int firstDayOfWeek) {
        // This field is static, so the call changes the week start for every CalendarView.
        CalendarView.firstDayOfWeek = firstDayOfWeek;
        yearMonth = (year * 10000) + (month * 100); // ex: 20180800

        calendar.set(Calendar.YEAR, year); // set year
        calendar.set(Calendar.MONTH, month - 1); // set month
        calendar.set(Calendar.DAY_OF_MONTH, 1); // set first day to get first day of month.

        // get week number of first day. (sunday - saturday, 0 - 6)
        int fd = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // to get total days, set last day of month.
        calendar.roll(Calendar.DATE, -1);
        daysInMonth = calendar.get(Calendar.DATE);

        // Offset of day 1 from the week start. For a month starting on Wednesday (fd 3) with
        // firstDayOfWeek 6, 6 > 3 gives 3 + 7 - 6 = 4 leading cells; with firstDayOfWeek 0 it
        // gives 3.
        leadingDays = (firstDayOfWeek > fd ? fd + 7 : fd) - firstDayOfWeek;

        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setDisplayedMonth has run, or while recycleResources has left the
        // icons null.
        if (yearMonth == 0) return;
        if (reminderIcon == null || recordIcon == null) return;

        int width = this.getWidth();
        int height = this.getHeight();

        // update cell size by current actual size.
        cellWidth = width / 7.0f;
        // 높이 비율은 약간 (12 / 11) 높임.
        cellHeight = cellWidth * 12 / 11;

        // draw week labels.
        for (int h = 0; h != 7; h++) {
            float cx = cellWidth * h + cellWidth / 2;
            // Weekday labels sit in a header band half a cell width tall, which every row offset
            // below adds.
            float cy = cellWidth / 4;

            // Column h shows weekday (firstDayOfWeek + h) % 7; with firstDayOfWeek 6, column 0 is
            // Saturday.
            int curDayInWeek = (firstDayOfWeek + h) % 7;
            if (curDayInWeek == 0) {
                // Sunday
                textPaint.setColor(getContext().getResources().getColor(ColorRes.week_sun));
            } else if (curDayInWeek == 6) {
                // Saturday
                textPaint.setColor(getContext().getResources().getColor(ColorRes.week_sat));
            } else {
                // Weekdays
                textPaint.setColor(getContext().getResources().getColor(ColorRes.black));
            }
            canvas.drawText(weekLabels[curDayInWeek], cx, cy, textPaint);
        }

        // draw each day.
        int currentDay = 1;
        // Visits 42 cells row by row; x is the column and (i - x) / 7 the row.
        for (int i = 0; i != (6 * 7); i++) {
            int x = (i % 7);
            int cx = (int)(x * cellWidth);
            int cy = (int)((i - x) / 7 * cellHeight + (cellWidth / 2));
            int day = 0;

            // draw each day label.
            if (i < leadingDays) {
                textPaint.setColor(getContext().getResources().getColor(ColorRes.point_inactive));

                // Recomputes the previous month's length. The day is set to 1 before stepping back
                // a month, so the add does not start from a day that month lacks; roll then gives
                // its last day.
                int currentMonth = (yearMonth / 100) % 100;
                int tempYear = (yearMonth - (currentMonth * 100)) / 10000;
                calendar.set(Calendar.YEAR, tempYear); // set year
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.MONTH, currentMonth - 1);
                calendar.add(Calendar.MONTH, -1);

                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.roll(Calendar.DATE, -1);

                // Leading days count up to the previous month's end: with 31 days and leadingDays
                // 4, cells 0 to 3 get -28 to -31, and the negative sign marks other-month cells in
                // dayGrid.
                day = -(calendar.get(Calendar.DATE) - (leadingDays) + i + 1);
                canvas.drawText(String.valueOf(-day), cx + cellWidth / 4, cy + cellHeight * 2 / 7, textPaint);
            } else {
                if (i >= (leadingDays + daysInMonth)) {
                    textPaint.setColor(getContext().getResources().getColor(ColorRes.point_inactive));

                    int currentMonth = (yearMonth / 100) % 100;
                    int tempYear = (yearMonth - (currentMonth * 100)) / 10000;
                    calendar.set(Calendar.YEAR, tempYear); // set year
                    calendar.set(Calendar.MONTH, currentMonth - 1); // set month
                    calendar.add(Calendar.MONTH, 1); // set next month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    // Trailing days restart at 1: with leadingDays 4 and daysInMonth 31, cell 35
                    // gets -1 and cell 41 gets -7.
                    day = -((i + 1) - (leadingDays + 1) - daysInMonth + 1);
                    canvas.drawText(String.valueOf(-day), cx + cellWidth / 4, cy + cellHeight * 2 / 7, textPaint);
                } else {
                    // currentDay + yearMonth is the cell's YYYYMMDD, compared against the selected
                    // date.
                    if (currentDay + yearMonth == selectedDate) {

                        textPaint.setColor(getContext().getResources().getColor(ColorRes.week_selected));
                        // The highlight fill uses textPaint, whose colour is then switched for the
                        // number.
                        canvas.drawRect(cx, cy, cx + cellWidth, cy + cellHeight, textPaint);

                        textPaint.setColor(getContext().getResources().getColor(ColorRes.week_sun));
                    } else {
                        textPaint.setColor(getContext().getResources().getColor(ColorRes.black));
                    }

                    // Here day equals currentDay, which counts only cells of the shown month.
                    day = i - leadingDays + 1;
                    canvas.drawText(String.valueOf(day), cx + cellWidth / 4, cy + cellHeight * 2 / 7, textPaint);

                    if (reminderDates.contains((yearMonth + currentDay))) {
                        dayRect.left = (int)(cx + (cellWidth / 7));
                        dayRect.top = (int)(cy + (cellHeight * 3 / 7));
                        dayRect.right = dayRect.left + (int)(cellWidth * 2 / 7);
                        // The icon fits a box 2/7 of the cell wide in the lower left, with its
                        // height scaled by the bitmap's aspect ratio.
                        dayRect.bottom = dayRect.top + ((dayRect.right - dayRect.left) * reminderIcon.getHeight() / reminderIcon.getWidth());

                        canvas.drawBitmap(reminderIcon, reminderRect, dayRect, textPaint);
                    }

                    // Exercise dates reuse recordIcon, placed in the upper right of the cell.
                    if (exerciseDates.contains(yearMonth + currentDay)) {
                        dayRect.left = (int)(cx + (cellWidth * 4 / 7));
                        dayRect.top = (int)(cy + (cellHeight / 12));
                        dayRect.right = dayRect.left + (int)(cellWidth * 2 / 7);
                        dayRect.bottom = dayRect.top + ((dayRect.right - dayRect.left) * recordIcon.getHeight() / recordIcon.getWidth());

                        canvas.drawBitmap(recordIcon, recordRect, dayRect, textPaint);
                    }
                    // A date listed as is gets the drawLine underline. Otherwise, its negated
                    // value in the list, or a prediction from MenstruationRecord when any record
                    // dates exist, selects the dashPath underline.
                    if (recordDates.contains(yearMonth + currentDay)) {
                        // draw line.
                        canvas.drawLine(cx, cy + cellHeight * 6 / 7, cx + cellWidth, cy + cellHeight * 6 / 7, linePaint);
                    } else if (recordDates.contains(-yearMonth - currentDay) || (recordDates.size() != 0 && MenstruationRecord.isPredictedRecordDay(recordStartMillis, recordStart, recordEnd, yearMonth, currentDay, calendar))) {
                        // draw dash line.
                        dashPath.reset();
                        dashPath.moveTo(cx, cy + cellHeight * 6 / 7);
                        dashPath.lineTo(cx + cellWidth, cy + cellHeight * 6 / 7);
                        canvas.drawPath(dashPath, linePaint);
                    }

                    // increase day
                    currentDay++;
                }
            }
            // (i - x) / 6 maps row starts 0, 7, ..., 35 to rows 0 to 5, since 7r / 6 truncates to
            // r for r up to 5.
            dayGrid[(i - x) / 6][x] = day;
        }
        // Draws six inner vertical lines from the header down, and six horizontal lines at the top
        // of each row.
        textPaint.setColor(getContext().getResources().getColor(ColorRes.setting_line));
        for (int i = 0; i != 6; i++) {
            canvas.drawLine(cellWidth + (i * cellWidth), cellWidth / 2, cellWidth + (i * cellWidth), height, textPaint);
        }
        for (int i = 0; i != 6; i++) {
            canvas.drawLine(0, cellWidth / 2 + (i * cellHeight), width, cellWidth / 2 + (i * cellHeight), textPaint);
        }
    }

    /**
     * Maps a touch point to YYYYMMDD and fills result, returning 0 for the header band or below
     * the sixth row. It uses cellWidth, cellHeight and dayGrid from the last onDraw.
     */
    public final int getDateAt(float x, float y, int[] result) {
        if (y < (cellWidth / 2)) {
            // on label upon date.
            return 0;
        }
        // row advances while y is past the bottom of that row; reaching 6 means the point is below
        // the grid.
        int row = 0;
        while (row < 6 && y - (row * cellHeight) - (cellWidth / 2) > cellHeight) row++;
        if (row == 6) return 0;
        // Columns stop at 6, so a touch beyond the right edge maps to the last column.
        int col = 0;
        while (col < 6 && x - (col * cellWidth)  > cellWidth) col++;

        int dayNumber = dayGrid[row][col];
        int r;
        if (dayNumber < 0) {
            // Negative cells belong to a neighbouring month. Leading cells show at least 23 (a
            // 28-day month minus at most 6 leading cells), and trailing cells at most 14 (42 cells
            // minus 28 days), so 14 separates the previous month from the next.
            result[2] = -dayNumber;
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, (yearMonth / 100) % 100 - 1);
            // (yearMonth - yearMonth % 10000) / 10000 drops month and day: 20180800 gives 2018.
            calendar.set(Calendar.YEAR, (int) (yearMonth - (yearMonth % 10000)) / 10000);
            // if date is big value, then it is previous month:
            // else it is next month.
            if (result[2] > 14) {
                result[3] = 1;
                calendar.add(Calendar.MONTH, -1);
            } else {
                result[3] = 2;
                calendar.add(Calendar.MONTH, +1);
            }
            result[0] = calendar.get(Calendar.YEAR);
            result[1] = calendar.get(Calendar.MONTH) + 1;

            // return date in YYYYMMDD format.
            r = (result[0]) * 10000 + (result[1]) * 100 + result[2];
        } else {
            result[0] = (int) (yearMonth - (yearMonth % 10000)) / 10000;
            result[1] = (yearMonth / 100) % 100;
            result[2] = dayGrid[row][col];
            result[3] = 0;
            // For shown-month cells, the positive day plus yearMonth is already YYYYMMDD.
            r = dayNumber + yearMonth;
        }
        return r;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener l) {
        listener = l;
    }

    public static int getSelectedDate() {
        return selectedDate;
    }

    public static void setSelectedDate(int date) {
        selectedDate = date;
    }

    /**
     * Recycles the shared icons and empties and drops the shared lists. onDraw then draws nothing
     * until init reloads the icons, and init also recreates empty lists.
     */
    public static void recycleResources(){
        if(reminderIcon != null){
            if(!reminderIcon.isRecycled()) reminderIcon.recycle();
            reminderIcon = null;
        }
        if(recordIcon != null){
            if(!recordIcon.isRecycled()) recordIcon.recycle();
            recordIcon = null;
        }
        if(reminderDates != null){
            reminderDates.clear();
            reminderDates = null;
        }
        if(exerciseDates != null){
            exerciseDates.clear();
            exerciseDates = null;
        }
        if(recordDates != null){
            recordDates.clear();
            recordDates = null;
        }

        selectedDate = 0;
        recordStart = 0;
        recordEnd = 0;
        recordStartMillis = 0l;
    }
}
