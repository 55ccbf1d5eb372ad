package unnamed;

/**
 * Scene-graph node: its parent group, and the visit a render pass makes.
 */
public abstract class Node {
    public Node parent;

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public void dispatchVisit(RenderContext rc) {
    }

    public void reset() {
        parent = null;
    }
}
