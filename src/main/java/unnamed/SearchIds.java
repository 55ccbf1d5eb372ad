package unnamed;

/**
 * The AppCompat SearchView's own view ids, read from AppCompat's linked R so they always match.
 */
public abstract class SearchIds {
    public static int search_button = androidx.appcompat.R.id.search_button;
    public static int search_close_btn = androidx.appcompat.R.id.search_close_btn;
    public static int search_src_text = androidx.appcompat.R.id.search_src_text;
}
