package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A position in the solver's graph (the start or end of a run), with its margin, the nodes that
 * depend on it and the nodes it resolved from.
 */
public class DependencyNode implements Dependency {
    public final WidgetRun run;
    public int margin;
    public List dependencies = new ArrayList();
    public List resolvedDependencies = new ArrayList();

    public DependencyNode(WidgetRun run) {
        this.run = run;
    }
}
