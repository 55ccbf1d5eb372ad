package unnamed;

/**
 * A view event bound to an app event name.
 */
public interface EventMapping {
    String getEventName();
}
