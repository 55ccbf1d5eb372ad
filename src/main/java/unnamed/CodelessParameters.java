package unnamed;

import android.os.Bundle;
import android.view.View;

public abstract class CodelessParameters {
    /**
     * The parameters an event mapping takes from the views it watches. A mapping here declares
     * none, so the bundle starts empty.
     */
    public static Bundle collect(EventMapping mapping, View rootView, View hostView) {
        return new Bundle();
    }
}
