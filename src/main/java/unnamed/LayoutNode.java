package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the layout solver: once resolved it holds a value and updates its dependents.
 */
public class LayoutNode implements NodeDependent {
    public enum Kind {
        UNKNOWN, HORIZONTAL_DIMENSION, VERTICAL_DIMENSION
    }

    public final LayoutRun run;
    public Kind kind = Kind.UNKNOWN;
    public boolean resolved;
    public int value;
    public List dependents = new ArrayList();

    public LayoutNode(LayoutRun run) {
        this.run = run;
    }

    public void resolve(int value) {
        if (resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        for (Object dependent : dependents) {
            ((NodeDependent) dependent).update((NodeDependent) dependent);
        }
    }

    @Override
    public void update(NodeDependent dependent) {
    }
}
