package unnamed;

import java.util.ArrayList;

/**
 * The remote configuration: subscription SKUs, server time, coin products and level tables.
 */
public class AppConfig {
    public String monthlySku = "";
    public String yearlySku = "";
    public long serverTime;
    public ArrayList<IapCoinProduct> products = new ArrayList<>();
    public ArrayList<ExerciseSummary> runningLevels = new ArrayList<>();
    public ArrayList<ExerciseSummary> programLevels = new ArrayList<>();
}
