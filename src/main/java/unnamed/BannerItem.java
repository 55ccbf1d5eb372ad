/*
 * Describes one banner and turns a tap into navigation. open maps the type to an activity started
 * with the target's extras, or to a view intent on the store url, and does nothing for any other
 * type. The Parcel constructor reads fields in writeToParcel's order. toRealPosition folds a
 * position of an endless pager back into the range of real banners.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A banner: type 1 course, 2 category, 3 web page, 4 app in the store.
 */
public class BannerItem implements Parcelable {
    public int type;
    public int targetId;
    public long bannerId;
    public String title = "";
    public String image = "";
    public String url = "";
    public String googlePlayUrl = "";

    /**
     * The dot index of a page of the endless banner pager.
     */
    public static int toRealPosition(int position, int count) {
        // With 5 banners, position 12 gives 12 % 5 = 2. A count of 0 returns 0 instead of dividing
        // by zero.
        return count == 0 ? 0 : position % count;
    }

    public void open(Context context) {
        Intent intent;
        switch (type) {
            case 1:
                intent = new Intent(context, jp.velberia.fitness.fitness.ui.CourseDetailActivity.class);
                // targetId is an int, and the cast stores the extra as a long value, as it is here
                // and in the category case.
                intent.putExtra("course_id", (long) targetId);
                intent.putExtra("course_name", title);
                break;
            case 2:
                intent = new Intent(context, jp.velberia.fitness.fitness.ui.CourseListActivity.class);
                intent.putExtra("str_category_id", (long) targetId);
                intent.putExtra("str_category_name", title);
                break;
            case 3:
                intent = new Intent(context, jp.velberia.fitness.fitness.ui.WebPageActivity.class);
                intent.putExtra("customized_url", url);
                intent.putExtra("customized_title", title);
                break;
            case 4:
                // ACTION_VIEW on the parsed store url lets whichever installed app handles that
                // uri open it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl));
                break;
            // Unknown types return before startActivity, so tapping such a banner does nothing.
            default:
                return;
        }
        context.startActivity(intent);
    }

    public BannerItem() {
    }

    // Reads in the order writeToParcel writes.
    protected BannerItem(Parcel in) {
        type = in.readInt();
        targetId = in.readInt();
        bannerId = in.readLong();
        title = in.readString();
        image = in.readString();
        url = in.readString();
        googlePlayUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(targetId);
        out.writeLong(bannerId);
        out.writeString(title);
        out.writeString(image);
        out.writeString(url);
        out.writeString(googlePlayUrl);
    }

    public static final Parcelable.Creator<BannerItem> CREATOR = new Parcelable.Creator<BannerItem>() {
        @Override
        public BannerItem createFromParcel(Parcel in) {
            return new BannerItem(in);
        }

        @Override
        public BannerItem[] newArray(int size) {
            return new BannerItem[size];
        }
    };
}
