package unnamed;

/**
 * One entry of an action's details JSON ({type, title, text}); SlowMotionView shows type 1.
 */
public class SlowMotionDetail {
    public String title;
    public String text;
    public int type;

    /**
     * The type arrives as text ("1"); anything that is not a number leaves 0.
     */
    public void setType(String type) {
        try {
            this.type = Integer.parseInt(type.trim());
        } catch (NumberFormatException | NullPointerException e) {
            this.type = 0;
        }
    }
}
