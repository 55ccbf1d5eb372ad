/*
 * Holds a course as it appears in lists and moves it through Android Parcels. equals and hashCode
 * both use id alone, so two items with the same id count as one in sets and lookups even when
 * their other fields differ. The Parcel constructor reads in the order writeToParcel writes;
 * Course extends this class and appends its own fields after these.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A course in a list: banner, level, first-section time (s) and calories, coin price. download is
 * the banner image file.
 */
public class CourseItem implements Parcelable {
    public long id;
    public long primaryCategoryId;
    public String name = "";
    public String banner = "";
    public String level = "";
    public String primaryCategoryName = "";
    public int firstSectionTime;
    public int firstSectionCalorie;
    public int coin;
    public int stars;
    public int firetvTrial;
    public ArrayList<Long> partIds = new ArrayList<>();
    public boolean joined;
    public boolean subscribable;
    public DownloadItem download = new DownloadItem();

    public CourseItem() {
    }

    /** One course listed under several categories is one item (TV search lists it once). */
    @Override
    public boolean equals(Object o) {
        // Example: an item with id 7 under category 1 equals one with id 7 under category 2, so a
        // HashSet keeps only one of them.
        return o instanceof CourseItem && ((CourseItem) o).id == id;
    }

    @Override
    public int hashCode() {
        // Hashes only id, so items that are equal by equals always land in the same bucket.
        return Long.hashCode(id);
    }

    // Reads in the order writeToParcel writes.
    protected CourseItem(Parcel in) {
        id = in.readLong();
        primaryCategoryId = in.readLong();
        name = in.readString();
        banner = in.readString();
        level = in.readString();
        primaryCategoryName = in.readString();
        firstSectionTime = in.readInt();
        firstSectionCalorie = in.readInt();
        coin = in.readInt();
        stars = in.readInt();
        firetvTrial = in.readInt();
        // partIds come back as the Long values that writeList wrote, using this class's loader.
        in.readList(partIds, getClass().getClassLoader());
        // Written as 1 or 0; any other int reads as false.
        joined = in.readInt() == 1;
        subscribable = in.readInt() == 1;
        // download is a nested Parcelable, written with the same flags and read back through
        // DownloadItem's class loader; it is the last field, so subclasses follow it.
        download = in.readParcelable(DownloadItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeLong(primaryCategoryId);
        out.writeString(name);
        out.writeString(banner);
        out.writeString(level);
        out.writeString(primaryCategoryName);
        out.writeInt(firstSectionTime);
        out.writeInt(firstSectionCalorie);
        out.writeInt(coin);
        out.writeInt(stars);
        out.writeInt(firetvTrial);
        out.writeList(partIds);
        out.writeInt(joined ? 1 : 0);
        out.writeInt(subscribable ? 1 : 0);
        out.writeParcelable(download, flags);
    }

    public static final Parcelable.Creator<CourseItem> CREATOR = new Parcelable.Creator<CourseItem>() {
        @Override
        public CourseItem createFromParcel(Parcel in) {
            return new CourseItem(in);
        }

        @Override
        public CourseItem[] newArray(int size) {
            return new CourseItem[size];
        }
    };
}
