/*
 * Holds one int array and named index constants into it; for example, RecyclerView_layoutManager =
 * 8 selects 2130903806.
 */
package unnamed;

public abstract class RecyclerViewStyleable {
    /**
     * Edit the array and its index constants together: reordering entries changes what each index
     * selects, and each index must stay below the length of twelve.
     */
    public static int[] RecyclerView = {
            16842948, 16842987, 16842993, 2130903575,
            2130903576, 2130903577, 2130903578, 2130903579,
            2130903806, 2130904180, 2130904262, 2130904268
    };
    /**
     * The constants are listed by name, not by array position, so index 0 appears third.
     */
    public static int RecyclerView_android_clipToPadding = 1;
    public static int RecyclerView_android_descendantFocusability = 2;
    public static int RecyclerView_android_orientation = 0;
    public static int RecyclerView_fastScrollEnabled = 3;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    public static int RecyclerView_layoutManager = 8;
    public static int RecyclerView_reverseLayout = 9;
    public static int RecyclerView_spanCount = 10;
    public static int RecyclerView_stackFromEnd = 11;
}
