/*
 * A tree node that owns an ordered list of child nodes and passes visitors and dispatch calls down
 * through them, recursing into children that are themselves containers.
 */
package unnamed;

import java.util.ArrayList;

/*
* 组合树节点
*/
public class ContainerNode extends TreeNode {
    public ArrayList<TreeNode> children   = new ArrayList<>();

    public final void addChild(TreeNode child) {
        children.add(child);
        // The child is appended before it is detached from its old parent, so re-adding a child to
        // this same container removes its first, older entry and leaves it at the end; the old
        // parent must be a ContainerNode for the cast.
        if (child.parent != null) {
            ((ContainerNode) child.parent).children.remove(child);
            child.parent = null;
        }
        child.parent =this;
    }

    @Override
    public final void accept(Visitor visitor) {
        // Pre-order: this node is visited first, then each child in list order; the cached size
        // means children added during the walk are not visited.
        super.accept(visitor);
        for (int i = 0, size = children.size(); i < size; i++) {
            children.get(i).accept(visitor);
        }
    }

    public void dispatchToChildren() {
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            TreeNode child = children.get(i);
            // Only container children are recursed into; leaf children are skipped.
            if (child instanceof ContainerNode) {
                ((ContainerNode) child).dispatchToChildren();
            }
        }
    }

    public final void removeAllChildren() {
        children.clear();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

}
