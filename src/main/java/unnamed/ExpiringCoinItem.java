package unnamed;

/**
 * Coins that expire on expireDate.
 */
public class ExpiringCoinItem {
    public int coin;
    public String expireDate = "";
}
