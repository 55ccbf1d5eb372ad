/*
 * A popup or banner entry that can cross a Parcel and be turned into an Intent. apply switches on
 * the type string. Most types set an explicit activity class plus a target extra; the app store
 * type sets ACTION_VIEW with targetValue as the URI; any other type leaves the intent's target
 * unset. The Parcel constructor and writeToParcel must keep the same field order.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home popup or jump link: its type (HOME_POPUP_JUMP_TO_...) and target id or value (url,
 * serial code).
 */
public class PopupItem implements Parcelable {
    public int id;
    public String image = "";
    public String type = "";
    public String title = "";
    public String targetValue = "";
    public long targetId;

    /**
     * Points the intent at the screen the type opens; extras, when given, are added too.
     */
    public void apply(Context context, Intent intent, Bundle extras, boolean newTask) {
        // type must not be null here: a switch on a null String throws NullPointerException.
        switch (type) {
            case "HOME_POPUP_JUMP_TO_URL":
                intent.setClass(context, jp.velberia.fitness.fitness.ui.WebPageActivity.class);
                // The URL and serial code types pass the string targetValue, while CATEGORY,
                // WORKOUT_PLAN and COURSE_DETAIL pass the long targetId.
                intent.putExtra("customized_url", targetValue);
                break;
            case "HOME_POPUP_JUMP_TO_APPSTORE":
                intent.setAction(Intent.ACTION_VIEW);
                // No component is set, so the system resolves the URI to a handler; PopupAdapter
                // relies on getData being non-null to start it.
                intent.setData(Uri.parse(targetValue));
                break;
            case "HOME_POPUP_JUMP_TO_CATEGORY":
                intent.setClass(context, jp.velberia.fitness.fitness.ui.CourseListActivity.class);
                intent.putExtra("str_category_id", targetId);
                break;
            case "HOME_POPUP_JUMP_TO_WORKOUT_PLAN":
                intent.setClass(context, jp.velberia.fitness.fitness.ui.WorkoutPlanActivity.class);
                intent.putExtra("plan_id", targetId);
                break;
            case "HOME_POPUP_JUMP_TO_COURSE_DETAIL":
                intent.setClass(context, jp.velberia.fitness.fitness.ui.CourseDetailActivity.class);
                intent.putExtra("course_id", targetId);
                break;
            case "HOME_BANNER_JUMP_TO_SERIAL_CODE":
                intent.setClass(context, jp.velberia.fitness.fitness.ui.SerialNumberActivity.class);
                intent.putExtra("str_serial_code", targetValue);
                break;
            default:
                break;
        }
        // Extras are added after the switch, so a key in extras matching one set above, for
        // example course_id, overwrites it.
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (newTask) {
            // Needed when the intent is started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public PopupItem() {
    }

    // Reads in the order writeToParcel writes.
    protected PopupItem(Parcel in) {
        // Order is int, four strings, long; it must match writeToParcel exactly, or every later
        // field shifts.
        id = in.readInt();
        image = in.readString();
        type = in.readString();
        title = in.readString();
        targetValue = in.readString();
        targetId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(image);
        out.writeString(type);
        out.writeString(title);
        out.writeString(targetValue);
        out.writeLong(targetId);
    }

    public static final Parcelable.Creator<PopupItem> CREATOR = new Parcelable.Creator<PopupItem>() {
        @Override
        public PopupItem createFromParcel(Parcel in) {
            return new PopupItem(in);
        }

        @Override
        public PopupItem[] newArray(int size) {
            return new PopupItem[size];
        }
    };
}
