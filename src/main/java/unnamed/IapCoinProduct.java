package unnamed;

/**
 * A coin pack sold in the store.
 */
public class IapCoinProduct {
    public int coin;
    public String productId = "";
    /** Filled from the store's details (price text, description, whole-unit price, currency). */
    public String title = "";
    public String description = "";
    public int priceAmount;
    public String currencyCode = "";
}
