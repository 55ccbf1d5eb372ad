package unnamed;

import android.app.Activity;
import android.content.Intent;

import jp.velberia.fitness.fitness.ui.AboutActivity;

/** Opens the about screen from the TV settings row, as the phone's about entry does. */
public final class AboutNavigator {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
