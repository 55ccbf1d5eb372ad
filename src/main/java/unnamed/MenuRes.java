package unnamed;

/**
 * Menu resource ids (type byte 0x0d), one public static int per name, rising in name order.
 * Not final, as in the other holders. res/values/public.xml pins each defined menu to its number here.
 */
public abstract class MenuRes {
    public static int aim_menu = 0x7f0d0000;
    public static int calendar_menu = 0x7f0d0001;
    public static int friend_menu = 0x7f0d0002;
    public static int hash_tag_menu = 0x7f0d0003;
    public static int moment_create_menu = 0x7f0d0004;
    public static int moment_menu_create = 0x7f0d0005;
    public static int photo_share_menu = 0x7f0d0006;
    public static int search_menu = 0x7f0d0007;
    public static int share_menu = 0x7f0d0008;
    public static int start_menu = 0x7f0d0009;
    public static int weight_add_menu = 0x7f0d000a;
}
