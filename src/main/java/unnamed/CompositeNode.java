/*
 * Holds ordered child nodes with parent links kept in step, and visits itself and then each child
 * in list order.
 */
package unnamed;

import java.util.ArrayList;

public abstract class CompositeNode extends Node {

    public ArrayList children = new ArrayList();

    public void addChild(Node child) {
        children.add(child);
        // Appending before leaving the old parent moves a current child to the end, and an old
        // parent that is not a CompositeNode makes the cast throw.
        if (child.getParent() != null) {
            ((CompositeNode) child.getParent()).removeChild(child);
        }
        child.setParent(this);
    }

    public void clearChildren() {
        children.clear();
    }

    public abstract void onPrepare();

    public void removeChild(Node childNode) {
        children.remove(childNode);
        childNode.setParent(null);
    }

    @Override
    public void dispatchVisit(RenderContext rc) {
        super.dispatchVisit(rc);
        for (int i = 0, size = children.size(); i < size; i++) {
            ((Node) children.get(i)).dispatchVisit(rc);
        }
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

}
