package unnamed;

/**
 * A subscription product as the store prices it.
 */
public class ProductInfo {
    public int price;
    public String label = "";
    public String priceDetail = "";
    public String sku = "";
}
