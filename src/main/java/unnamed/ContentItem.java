package unnamed;

/**
 * A media page entry (video or article).
 */
public class ContentItem {
    public long id;
    public String title = "";
    public String url = "";
    public String thumbnail = "";
    /** The section index on a section's first item, -1 on the others. */
    public int position = -1;
}
