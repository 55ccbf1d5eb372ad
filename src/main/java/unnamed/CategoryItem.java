/*
 * A course category (id, name, two banners, a course count and its courses) carried through a
 * Parcel. Its course list is written with writeTypedList and rebuilt through CourseItem.CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A course category with its courses.
 */
public class CategoryItem implements Parcelable {
    public long id;
    public String name = "";
    public String banner = "";
    public String bannerHd = "";
    /**
     * Parcelled as a separate int, so it is not taken from courses.size() and the two can differ.
     */
    public int courseCount;
    /**
     * Starts empty so the parcel constructor has a list to fill in place.
     */
    public ArrayList<CourseItem> courses = new ArrayList<>();

    public CategoryItem() {
    }

    // Reads in the order writeToParcel writes.
    protected CategoryItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        banner = in.readString();
        bannerHd = in.readString();
        courseCount = in.readInt();
        // Fills courses using CourseItem.CREATOR; it must stay last so it matches the order
        // writeToParcel writes.
        in.readTypedList(courses, CourseItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(name);
        out.writeString(banner);
        out.writeString(bannerHd);
        out.writeInt(courseCount);
        // Written last, after the scalar fields, so the read side can take the scalars first.
        out.writeTypedList(courses);
    }

    public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel in) {
            return new CategoryItem(in);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
