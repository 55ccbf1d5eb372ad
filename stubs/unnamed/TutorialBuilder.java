// Stand-in for the tutorial overlay library's guide page (no registry serves the library):
// the views to highlight, the hint layout to inflate over them and its inflate listener.
package unnamed;

import android.view.View;

import java.util.ArrayList;

public class TutorialBuilder {

    public final ArrayList<HighlightBuilder> highlights = new ArrayList<>();
    public int layoutRes;
    public TutorialListener inflateListener;

    public static TutorialBuilder newInstance() {
        return new TutorialBuilder();
    }

    public TutorialBuilder addHighlight(View view) {
        return addHighlight(view, HighlightBuilder.Shape.RECTANGLE, 0, 0);
    }

    public TutorialBuilder addHighlight(View view, HighlightBuilder.Shape shape, int round, int padding) {
        if (view != null) {
            highlights.add(HighlightBuilder.of(view).setShape(shape).setRadius(round).setPadding(padding));
        }
        return this;
    }

    public TutorialBuilder setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
        return this;
    }

    public TutorialBuilder setOnLayoutInflatedListener(TutorialListener listener) {
        this.inflateListener = listener;
        return this;
    }
}
