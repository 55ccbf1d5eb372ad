package unnamed;

/**
 * Steps to walking distance and calories. As a value it holds one day's steps with the distance
 * (km) and calories worked out from the body data passed in; date is the day's key.
 */
public class StepCalculator {

    public int steps;
    public float distance;
    public int calorie;
    public long date;

    public StepCalculator(int steps, float height, float weight, int gender) {
        this.steps = steps;
        this.distance = calculateDistance(steps, height, gender);
        this.calorie = calculateCalories(distance, weight);
    }

    /**
     * Distance in km. The stride is the height (cm) times 0.413 for women (gender 2) and 0.415
     * otherwise.
     */
    public static float calculateDistance(int steps, float height, int gender) {
        float stride = height * (gender == 2 ? 0.413F : 0.415F);
        return steps * stride / 100000.0F;
    }

    /** Walking calories: about 1.036 kcal per kg of body weight and km. */
    public static int calculateCalories(float distance, float weight) {
        return Math.round(distance * weight * 1.036F);
    }
}
