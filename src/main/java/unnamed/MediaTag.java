package unnamed;

/**
 * A tab of the media page.
 */
public class MediaTag {
    public int type;
    public String key = "";
    public String name = "";
}
