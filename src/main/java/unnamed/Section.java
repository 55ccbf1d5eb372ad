package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One section of a course config (see SectionUtils): an exercise (type 1) or a rest (type 2).
 * duration is the lead-in in seconds before counting starts, length the whole section in seconds,
 * timed marks a section shown as a countdown. scripts are ParcelableRecords (firstFloat = start
 * second, firstInt 2 = title, 3 = circle label, text); mediaGroups hold the sound cues and
 * mediaItems the video clips, each MediaItem with its start time.
 */
public class Section implements Parcelable {
    public static final Parcelable.Creator<Section> CREATOR = new Parcelable.Creator<Section>() {
        @Override
        public Section createFromParcel(Parcel in) {
            Section section = new Section();
            section.type = in.readInt();
            section.duration = in.readFloat();
            section.length = in.readFloat();
            section.timed = in.readInt() != 0;
            in.readTypedList(section.scripts, ParcelableRecord.CREATOR);
            int groups = in.readInt();
            for (int i = 0; i < groups; ++i) {
                ArrayList<MediaItem> group = new ArrayList<>();
                in.readTypedList(group, MediaItem.CREATOR);
                section.mediaGroups.add(group);
            }
            in.readTypedList(section.mediaItems, MediaItem.CREATOR);
            return section;
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    public int type;
    public float duration;
    public float length;
    public boolean timed;
    public ArrayList<ParcelableRecord> scripts = new ArrayList<>();
    public ArrayList<ArrayList<MediaItem>> mediaGroups = new ArrayList<>();
    public ArrayList<MediaItem> mediaItems = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeFloat(duration);
        dest.writeFloat(length);
        dest.writeInt(timed ? 1 : 0);
        dest.writeTypedList(scripts);
        dest.writeInt(mediaGroups.size());
        for (ArrayList<MediaItem> group : mediaGroups) {
            dest.writeTypedList(group);
        }
        dest.writeTypedList(mediaItems);
    }
}
