/*
 * Callback that receives one ActionItem2 result through onResult.
 */
package unnamed;

public interface Callback3 {
    void onResult(ActionItem2 item);
}
