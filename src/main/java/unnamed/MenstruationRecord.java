package unnamed;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One period; one row of table menstruation. id -1 marks a record not stored yet; userId -1 a guest row.
 */
public class MenstruationRecord {
    public long id = -1;
    public long userId;
    public long startTimestamp;
    public int days;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Days from one period start to the next: the mean gap between the logged starts, or cycleDays
     * when fewer than two periods are logged (or the gaps are not positive).
     */
    public static int estimateNextPeriod(ArrayList<MenstruationRecord> records, int cycleDays) {
        long first = Long.MAX_VALUE;
        long latest = Long.MIN_VALUE;
        for (MenstruationRecord record : records) {
            first = Math.min(first, record.startTimestamp);
            latest = Math.max(latest, record.startTimestamp);
        }
        if (records.size() < 2 || latest <= first) {
            return cycleDays;
        }
        int mean = (int) Math.round((latest - first) / (double) DAY_MILLIS / (records.size() - 1));
        return mean > 0 ? mean : cycleDays;
    }

    /**
     * Whether the day (yearMonth packed as year * 10000 + month * 100, day of month) falls in a
     * predicted period: the first days (period long) of each later cycle after startMillis.
     */
    public static boolean isPredictedRecordDay(long startMillis, int period, int cycle, int yearMonth, int day, Calendar calendar) {
        if (period <= 0 || cycle <= 0) {
            return false;
        }
        calendar.clear();
        calendar.set(yearMonth / 10000, yearMonth / 100 % 100 - 1, day);
        long offset = Math.round((calendar.getTimeInMillis() - startMillis) / (double) DAY_MILLIS);
        return offset >= cycle && offset % cycle < period;
    }
}
