package unnamed;

/**
 * A coin pack sold in the store.
 */
public class IapCoinProduct {
    public int coin;
    public String productId = "";
}
