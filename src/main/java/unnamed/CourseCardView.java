package unnamed;

import android.content.Context;

import androidx.leanback.widget.ImageCardView;

/** The TV screens' course card: leanback's image card. */
public class CourseCardView extends ImageCardView {

    public CourseCardView(Context context) {
        super(context);
    }
}
