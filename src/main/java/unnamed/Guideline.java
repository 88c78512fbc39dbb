/*
 * A guideline widget for a constraint layout solver: a zero-thickness line that has one anchor,
 * horizontal at orientation 0 and vertical at orientation 1. Its position comes from guideBegin,
 * guideEnd or dimensionRatio, tried in that order. addConstraints writes the matching rows into
 * the LinearSystem, and after solving, resolve reads the anchor back and spans the parent's other
 * dimension.
 */
package unnamed;

import java.util.HashMap;

public final class Guideline extends TreeNode {
    /**
     * Each value of -1 means unset; addConstraints uses the first one that is set.
     */
    public float dimensionRatio = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public ConstraintAnchor anchor = topAnchor;
    public int orientation = 0;

    public Guideline() {
        // Every anchor slot is pointed at the single guide anchor, so any lookup through anchors
        // or listAnchors reaches the same object.
        anchors.clear();
        anchors.add(this.anchor);
        int length = listAnchors.length;
        for (int i = 0; i < length; i++) {
            listAnchors[i] = this.anchor;
        }
    }

    public final void setOrientation(int newOrientation) {
        // Returning early keeps the anchor lists as they are when the orientation does not change.
        if (this.orientation == newOrientation) {
            return;
        }
        this.orientation = newOrientation;
        anchors.clear();
        // A vertical guide (1) is placed by x, so it uses the left anchor; any other value falls
        // back to the top anchor.
        this.anchor = this.orientation == 1 ? leftAnchor : topAnchor;
        anchors.add(this.anchor);
        int length = listAnchors.length;
        for (int i = 0; i < length; i++) {
            listAnchors[i] = this.anchor;
        }
    }

    @Override // unnamed.TreeNode
    public final void copyFrom(TreeNode treeNode, HashMap<TreeNode, TreeNode> hashMap) {
        super.copyFrom(treeNode, hashMap);
        Guideline guideline = (Guideline) treeNode;
        this.dimensionRatio = guideline.dimensionRatio;
        this.guideBegin = guideline.guideBegin;
        this.guideEnd = guideline.guideEnd;
        // Orientation goes through setOrientation last so the anchor lists are rebuilt; if both
        // orientations already match, nothing is rebuilt.
        setOrientation(guideline.orientation);
    }

    @Override // unnamed.TreeNode
    public final ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        // Ordinals 0 and 5 to 8 give null, and 1/3 or 2/4 give the guide anchor only for
        // orientation 1 or 0. Any other ordinal, or a pair that does not match the orientation,
        // throws AssertionError.
        int ordinal = type.ordinal();
        if (ordinal == 0 || ordinal == 5 || ordinal == 6 || ordinal == 7 || ordinal == 8) {
            return null;
        }
        if (ordinal == 1 || ordinal == 3) {
            if (this.orientation == 1) {
                return this.anchor;
            }
        } else if (ordinal == 2 || ordinal == 4) {
            if (this.orientation == 0) {
                return this.anchor;
            }
        }
        throw new AssertionError(type.name());
    }

    @Override // unnamed.TreeNode
    public final boolean isGuideline() {
        return true;
    }

    @Override // unnamed.TreeNode
    public final void resolve(LinearSystem linearSystem) {
        // Without a parent nothing is placed, and the previous geometry stays.
        TreeNode treeNode = this.parent;
        if (treeNode == null) {
            return;
        }
        int position = linearSystem.getVariableValue(this.anchor);
        if (this.orientation == 1) {
            // A vertical guide takes the solved value as x and the parent's full height with zero
            // width; the horizontal case mirrors this.
            this.x = position;
            this.y = 0;
            setHeight(treeNode.getHeight());
            setWidth(0);
            return;
        }
        this.x = 0;
        this.y = position;
        setWidth(treeNode.getWidth());
        setHeight(0);
    }

    @Override // unnamed.TreeNode
    public final void addConstraints(LinearSystem linearSystem) {
        TreeNode.DimensionBehaviour wrapContent = TreeNode.DimensionBehaviour.WRAP_CONTENT;
        // The parent is cast before the null check; casting null succeeds, so a missing parent
        // simply returns.
        TreeContainer container = (TreeContainer) this.parent;
        if (container == null) {
            return;
        }
        ConstraintAnchor begin = container.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor end = container.getAnchor(ConstraintAnchor.Type.RIGHT);
        TreeNode treeNode = this.parent;
        // Wrapping is read from the dimension behaviour along the guide's axis, index 0 for the
        // horizontal axis and 1 for the vertical one.
        boolean wrapped = treeNode != null && treeNode.dimensionBehaviours[0] == wrapContent;
        if (this.orientation == 0) {
            begin = container.getAnchor(ConstraintAnchor.Type.TOP);
            end = container.getAnchor(ConstraintAnchor.Type.BOTTOM);
            TreeNode treeNode2 = this.parent;
            wrapped = treeNode2 != null && treeNode2.dimensionBehaviours[1] == wrapContent;
        }
        if (this.guideBegin != -1) {
            SolverVariable guide = linearSystem.createVariable(this.anchor);
            // Pins the guide at begin plus guideBegin; e.g. 40 puts it 40 units past the parent's
            // start edge.
            linearSystem.addEquality(guide, linearSystem.createVariable(begin), this.guideBegin, 8);
            if (wrapped) {
                // With a wrap-content parent, the end edge is also kept from falling before the
                // guide.
                linearSystem.addGreaterThan(linearSystem.createVariable(end), guide, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            SolverVariable guide = linearSystem.createVariable(this.anchor);
            SolverVariable endVariable = linearSystem.createVariable(end);
            // The offset is negated, so guideEnd 40 puts the guide 40 units before the parent's
            // end edge.
            linearSystem.addEquality(guide, endVariable, -this.guideEnd, 8);
            if (wrapped) {
                linearSystem.addGreaterThan(guide, linearSystem.createVariable(begin), 0, 5);
                linearSystem.addGreaterThan(endVariable, guide, 0, 5);
            }
        } else if (this.dimensionRatio != -1.0f) {
            SolverVariable guide = linearSystem.createVariable(this.anchor);
            SolverVariable endVariable = linearSystem.createVariable(end);
            float ratio = this.dimensionRatio;
            // The ratio row holds -1 for the guide and the ratio for the end edge, with no begin
            // term; e.g. ratio 0.5 weighs the end variable at half.
            SolverRow row = linearSystem.createRow();
            row.variables.put(guide, -1.0f);
            row.variables.put(endVariable, ratio);
            linearSystem.addConstraint(row);
        }
    }
}
