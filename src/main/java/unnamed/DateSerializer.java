/*
 * Turns a raw value already read by a JSON parser into a java.sql.Date, or into a
 * java.sql.Timestamp when built in timestamp mode. In that mode deserialize hands off to
 * parseTimestamp, and both follow the same chain. Null and empty strings give null, while
 * java.util.Date and Number are taken as epoch milliseconds. Other strings are tried first as a
 * date the scanner recognizes, then with the parser's DateFormat, then as a millisecond count. Any
 * other input type throws JsonException.
 */
package unnamed;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;

/**
 * Converts dates, numbers and strings into java.sql.Date, or into
 * java.sql.Timestamp in timestamp mode.
 */
public class DateSerializer extends ObjectSerializer {
    /**
     * Shared instance that yields java.sql.Date values.
     */
    public static final DateSerializer INSTANCE    = new DateSerializer();

    /**
     * Shared instance that yields Timestamp values.
     */
    public static final DateSerializer TIMESTAMP_INSTANCE = new DateSerializer(true);

    public boolean                     timestampMode = false;

    public DateSerializer() {
    }

    public DateSerializer(boolean timestampMode) {
        this.timestampMode = timestampMode;
    }

    @Override
    public int getTypeCode() {
        return 2;
    }

    @Override
    public Object deserialize(JsonParser2 parser, Type type, Object feature, Object exact) {
        if (timestampMode) {
            // Timestamp mode skips the java.sql.Date chain entirely; type and feature are passed
            // along, but parseTimestamp never reads them.
            return parseTimestamp(parser, type, feature, exact);
        }

        if (exact == null) {
            return null;
        }

        if (exact instanceof java.util.Date) {
            return new java.sql.Date(((java.util.Date) exact).getTime());
        }

        if (exact instanceof Number) {
            return new java.sql.Date(((Number) exact).longValue());
        }

        if (exact instanceof String) {
            String strVal = (String) exact;
            long longVal;
            // An empty string counts as no value rather than as a parse error.
            if (strVal.length() == 0) {
                return null;
            }
            // The scanner is closed in the finally block whichever branch returns or throws.
            JsonScanner dateLexer = new JsonScanner(strVal);
            try {
                if (dateLexer.matchesDate()) {
                    java.util.Calendar calendar = dateLexer.getCalendar();
                    longVal = calendar.getTime().getTime();
                } else {
                    // This is the fallback when the scanner does not recognize the text: the
                    // parser's DateFormat is tried first. If that fails, the string must be a
                    // plain millisecond count, e.g. "86400000" gives one day after the epoch;
                    // anything else makes Long.parseLong throw NumberFormatException.
                    DateFormat aFormat = parser.getDateFormat();
                    try {
                        java.util.Date date = aFormat.parse(strVal);
                        return new java.sql.Date(date.getTime());
                    } catch (ParseException e) {
                        longVal = Long.parseLong(strVal);
                    }
                }
            } finally {
                dateLexer.close();
            }
            return new java.sql.Date(longVal);
        }

        // Any input type not handled above is rejected here, with the value in the message.
        throw new JsonException("parse error : " + exact);
    }

    /**
     * Same conversion chain as deserialize, but it produces Timestamp; type and feature are
     * unused.
     */
    public Object parseTimestamp(JsonParser2 parser, Type type, Object feature, Object exact) {
        if (exact == null) {
            return null;
        }

        if (exact instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) exact).getTime());
        }

        if (exact instanceof Number) {
            return new Timestamp(((Number) exact).longValue());
        }

        if (exact instanceof String) {
            String strVal = (String) exact;
            long longVal;
            if (strVal.length() == 0) {
                return null;
            }

            // For strings the scanner recognizes, the result takes the milliseconds of the
            // scanner's calendar.
            JsonScanner dateLexer = new JsonScanner(strVal);
            try {
                if (dateLexer.matchesDate()) {
                    java.util.Calendar calendar = dateLexer.getCalendar();
                    longVal = calendar.getTime().getTime();
                } else {
                    DateFormat aFormat = parser.getDateFormat();
                    try {
                        java.util.Date date = aFormat.parse(strVal);
                        return new Timestamp(date.getTime());
                    } catch (ParseException e) {
                        longVal = Long.parseLong(strVal);
                    }
                }
            } finally {
                dateLexer.close();
            }

            return new Timestamp(longVal);
        }

        // Unlike deserialize, this message omits the rejected value.
        throw new JsonException("parse error");
    }
}
