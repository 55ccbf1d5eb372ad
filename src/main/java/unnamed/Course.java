/*
 * Holds a course's full detail on top of the list fields it inherits from CourseItem, and moves it
 * through Android Parcels. getDescription flattens descJson, a JSON array of strings, into the
 * text shown as the detail body. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, beginning with CourseItem's own fields through super, so any new
 * field must take the same slot on both sides.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A course with its detail (table course_detail): sections, aims, equipment, related courses.
 */
public class Course extends CourseItem {
    public long localId;
    public long lastUpdateTime;
    public String descJson = "";
    public String configFileName = "";
    public ArrayList<String> aims = new ArrayList<>();
    public ArrayList<String> equipment = new ArrayList<>();
    public ArrayList<String> parts = new ArrayList<>();
    public int totalTime;
    public int totalCalorie;
    public int sectionCount;
    public float caloriePerSecond;
    public ArrayList<CourseSection> sections = new ArrayList<>();
    public ArrayList<CourseItem> relativeCourses = new ArrayList<>();

    public Course() {
    }

    /**
     * The TV detail body: descJson's plain text entries, and title and text of its "text" objects
     * (other object types are left out).
     */
    public String getDescription() {
        StringBuilder builder = new StringBuilder();
        // A null or empty descJson yields an empty string before any parsing is attempted.
        if (descJson == null || descJson.length() == 0) return "";
        JsonArray array = JsonParser.parseArray(descJson);
        // Each entry is either plain text or a serialized JSON object, told apart by its first
        // character.
        for (int i = 0; i != array.size(); i++) {
            String entry = array.getString(i);
            // An object entry is kept only when its type is "text", and it becomes its title, a
            // newline, then its text. Example: entries "Warm up" and
            // {"type":"text","title":"Tip","text":"Breathe"} give "Warm up\n\nTip\nBreathe".
            if (entry.startsWith("{")) {
                JsonObjectWrapper object = JsonParser.parse(entry);
                if (!"text".equals(object.getString("type"))) continue;
                entry = object.getString("title") + "\n" + object.getString("text");
            }
            // A blank line separates kept entries, and none comes before the first, so skipped
            // objects leave no gap.
            if (builder.length() != 0) builder.append("\n\n");
            builder.append(entry);
        }
        return builder.toString();
    }

    // Reads in the order writeToParcel writes.
    protected Course(Parcel in) {
        // The superclass fields come first in the parcel, matching super.writeToParcel at the top
        // of writeToParcel.
        super(in);
        localId = in.readLong();
        lastUpdateTime = in.readLong();
        descJson = in.readString();
        configFileName = in.readString();
        in.readStringList(aims);
        in.readStringList(equipment);
        in.readStringList(parts);
        totalTime = in.readInt();
        totalCalorie = in.readInt();
        sectionCount = in.readInt();
        caloriePerSecond = in.readFloat();
        // The typed lists are filled with each element type's CREATOR, matching writeTypedList on
        // the write side; sections before relativeCourses.
        in.readTypedList(sections, CourseSection.CREATOR);
        in.readTypedList(relativeCourses, CourseItem.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(localId);
        out.writeLong(lastUpdateTime);
        out.writeString(descJson);
        out.writeString(configFileName);
        out.writeStringList(aims);
        out.writeStringList(equipment);
        out.writeStringList(parts);
        out.writeInt(totalTime);
        out.writeInt(totalCalorie);
        out.writeInt(sectionCount);
        out.writeFloat(caloriePerSecond);
        out.writeTypedList(sections);
        out.writeTypedList(relativeCourses);
    }

    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel in) {
            return new Course(in);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
