/*
 * Callback that receives a changed pair of int values.
 */
package unnamed;

public interface OnIntPairListener {
    public void onChanged(int val1, int val2);
}
