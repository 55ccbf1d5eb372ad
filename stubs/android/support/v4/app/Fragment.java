// Stand-in for the old Android support library's android.support.v4.app.Fragment (not the
// library): Glide 3.7.0 names it in its Glide.with overloads and its support fragment extends it.
// The app's fragments are androidx ones, so Glide never creates one of these.
package android.support.v4.app;

public class Fragment {
}
