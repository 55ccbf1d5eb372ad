package unnamed;

/**
 * Source of the current time.
 */
public interface TimerSource {
}
