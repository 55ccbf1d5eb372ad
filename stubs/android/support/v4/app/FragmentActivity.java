// Stand-in for the old Android support library's android.support.v4.app.FragmentActivity (not
// the library): Glide 3.7.0 names it in its Glide.with overloads and tests a context against it.
// The app's activities are androidx ones, so none is ever an instance of this; Glide then takes
// its android.app.Activity path.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
