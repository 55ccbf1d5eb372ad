// Stand-in for the tutorial overlay library's entry point and builder (no registry serves the
// library). A tour is a labelled list of pages; unless setAlwaysShow(true), a label is shown only
// once per install (kept in SharedPreferences "TourManager").
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class TourManager {

    public final Activity activity;
    public String label;
    public ContentListener listener;
    public boolean alwaysShow;
    public final ArrayList<TutorialBuilder> pages = new ArrayList<>();

    public TourManager(Activity activity) {
        this.activity = activity;
    }

    public static TourManager with(Activity activity) {
        return new TourManager(activity);
    }

    public static TourManager with(Fragment fragment) {
        return new TourManager(fragment.getActivity());
    }

    public TourManager setLabel(String label) {
        this.label = label;
        return this;
    }

    public TourManager setListener(ContentListener listener) {
        this.listener = listener;
        return this;
    }

    public TourManager setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public TourManager addPage(TutorialBuilder page) {
        pages.add(page);
        return this;
    }

    /**
     * Shows the pages over the activity's window, unless the label was shown before. Returns the
     * controller, or null when nothing is shown.
     */
    public AccountEvent show() {
        if (activity == null || pages.isEmpty()) {
            return null;
        }
        SharedPreferences sp = activity.getSharedPreferences("TourManager", Activity.MODE_PRIVATE);
        if (!alwaysShow && sp.getBoolean(label, false)) {
            return null;
        }
        sp.edit().putBoolean(label, true).apply();
        AccountEvent controller = new AccountEvent(this);
        controller.show();
        return controller;
    }
}
