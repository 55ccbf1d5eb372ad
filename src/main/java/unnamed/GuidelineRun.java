/*
 * A layout node that takes its dimension kind from the run it belongs to. When resolved, it stores
 * the given value and notifies each dependent once.
 */
package unnamed;

public class GuidelineRun extends LayoutNode {
    public int extent;

    public GuidelineRun(LayoutRun runtimemarker) {
        super(runtimemarker);
        // Any run that is not a HorizontalLayoutRun gets the vertical kind.
        if (runtimemarker instanceof HorizontalLayoutRun) {
            kind = Kind.HORIZONTAL_DIMENSION;
            return;
        } else {
            kind = Kind.VERTICAL_DIMENSION;
            return;
        }
    }

    @Override
    public void resolve(int si) {
        // Resolving happens once: later calls keep the first value and do not notify dependents
        // again.
        if (resolved) {
            return;
        }
        resolved = true;
        value = si;
        int i = dependents.size();
        for (int j = 0; j < i; j++) {
            NodeDependent v = (NodeDependent) dependents.get(j);
            v.update(v);
        }
    }
}
