package unnamed;

import java.util.ArrayList;

/**
 * One calendar day: weight, workout time (s), calories and the courses done.
 */
public class DailyStats {
    public float weight;
    public String title = "";
    public int totalTime;
    public int calorie;
    public ArrayList<Integer> courseIds = new ArrayList<>();
}
