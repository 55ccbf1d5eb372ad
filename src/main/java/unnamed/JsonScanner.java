/*
 * Tries each pattern in PATTERNS with a strict SimpleDateFormat and accepts the first one that
 * consumes the whole text; on a match the parsed time is kept in a Calendar read through
 * getCalendar.
 */
package unnamed;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Scans a string for an ISO date ("yyyy-MM-dd", with an optional "THH:mm:ss" or
 * " HH:mm:ss" time and ".SSS" milliseconds).
 */
public class JsonScanner {
    public static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public String text;
    public Calendar calendar;

    public JsonScanner(String text) {
        this.text = text;
    }

    public boolean matchesDate() {
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // Requiring the parse position to reach the end rejects trailing characters after a
            // valid date, which parse alone would ignore.
            if (date != null && position.getIndex() == text.length()) {
                // The Calendar uses the default time zone, the same one the format parsed in.
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                return true;
            }
        }
        return false;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void close() {
        // After close, a call to matchesDate throws NullPointerException, since text is null.
        text = null;
    }
}
