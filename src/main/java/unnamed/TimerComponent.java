/*
 * Implements TimerSource with no members of its own.
 */
package unnamed;

public class TimerComponent implements TimerSource {
}
