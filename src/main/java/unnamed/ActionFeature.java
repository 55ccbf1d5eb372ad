package unnamed;

/**
 * A dialog feature: its protocol version and action.
 */
public interface ActionFeature {
    int getValue();

    String getActionName();
}
