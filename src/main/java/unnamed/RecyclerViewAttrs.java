package unnamed;

/**
 * Holds static int identifiers, one for each named RecyclerView attribute: fast-scroll settings,
 * layout manager, style, reverse layout, span count and stack-from-end. The fields are not final.
 */
public abstract class RecyclerViewAttrs {
    public static int fastScrollEnabled = 2130903575;
    public static int fastScrollHorizontalThumbDrawable = 2130903576;
    public static int fastScrollHorizontalTrackDrawable = 2130903577;
    public static int fastScrollVerticalThumbDrawable = 2130903578;
    public static int fastScrollVerticalTrackDrawable = 2130903579;
    public static int layoutManager = 2130903806;
    public static int recyclerViewStyle = 2130904167;
    public static int reverseLayout = 2130904180;
    public static int spanCount = 2130904262;
    public static int stackFromEnd = 2130904268;
}
