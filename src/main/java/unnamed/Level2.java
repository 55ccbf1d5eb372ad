package unnamed;

/**
 * A reminder's weekday mask as RepeatDaysFormatter reads it: bit 0 is Sunday up to bit 6 Saturday.
 */
public class Level2 {
    public int days;

    public Level2(int days) {
        this.days = days;
    }
}
