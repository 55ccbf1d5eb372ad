package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppEventValues {
    public static final Pattern NUMBER = Pattern.compile("-?\\d+(?:[.,]\\d+)*");

    /**
     * The first number in the text, e.g. 12.5 for "$12.50"; 0 when there is none. A comma counts
     * as a decimal point only when it is the last separator.
     */
    public static double parseValue(String text) {
        if (text == null) {
            return 0.0;
        }
        Matcher matcher = NUMBER.matcher(text);
        if (!matcher.find()) {
            return 0.0;
        }
        String number = matcher.group();
        int lastSeparator = Math.max(number.lastIndexOf('.'), number.lastIndexOf(','));
        if (lastSeparator >= 0) {
            number = number.substring(0, lastSeparator).replace(".", "").replace(",", "")
                    + "." + number.substring(lastSeparator + 1);
        }
        return Double.parseDouble(number);
    }
}
