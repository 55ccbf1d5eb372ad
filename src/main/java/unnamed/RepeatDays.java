package unnamed;

/**
 * A reminder's weekday mask as RepeatDaysFormatter reads it: bit 0 is Sunday up to bit 6 Saturday.
 */
public class RepeatDays {
    public int days;

    public RepeatDays(int days) {
        this.days = days;
    }
}
