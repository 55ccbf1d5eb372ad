/*
 * Single-constant enum that pairs an action feature version number with the platform action name
 * string that getActionName returns.
 */
package unnamed;

public enum FacebookActionType implements ActionFeature {
    OG_ACTION_DIALOG(20130618);

    public int value;

    FacebookActionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public String getActionName() {
        return "com.facebook.platform.action.request.OGACTIONPUBLISH_DIALOG";
    }
}
