package com.ralnoro.graphics.common.dendrogram;

import java.util.Map;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A cluster of a dendrogram: a tree node with an id (its key in DendrogramTreeModel) and the
 * height at which its children join. The id is also the user object, so a JTree shows it.
 */
public class DendrogramTreeNode extends DefaultMutableTreeNode {

    private Object id;
    private double height;

    /**
     * DendrogramTreeNode constructor
     *
     * @param id non-null id, unique in its tree
     * @param height height of the node
     */
    public DendrogramTreeNode(Object id, double height) {
        super(id);
        this.id = id;
        this.height = height;
    }

    /**
     * addChild appends the node as the last child of this node
     *
     * @param child the node to add
     */
    public void addChild(DendrogramTreeNode child) {
        add(child);
    }

    /**
     * getId returns the id of this node
     */
    public Object getId() {
        return id;
    }

    /**
     * getHeight returns the height of this node
     */
    public double getHeight() {
        return height;
    }

    /**
     * getLeafOrder returns the leaves of this subtree from left to right
     *
     * @return DendrogramTreeNode[] of the leaves; a leaf returns itself
     */
    public DendrogramTreeNode[] getLeafOrder() {
        DendrogramTreeNode[] leaves = new DendrogramTreeNode[getLeafCount()];
        DefaultMutableTreeNode leaf = getFirstLeaf();
        for (int i = 0; i < leaves.length; i++) {
            leaves[i] = (DendrogramTreeNode) leaf;
            leaf = leaf.getNextLeaf();
        }
        return leaves;
    }

    /**
     * sort reorders the children of every node in this subtree by height
     *
     * @param order SortContext's codes: 1 ascending, -1 descending, 0 keeps the order
     */
    public void sort(int order) {
        if (order == 0 || children == null) {
            return;
        }
        // A stable sort, so children of equal height keep their order.
        children.sort((a, b) -> order * Double.compare(((DendrogramTreeNode) a).getHeight(),
                ((DendrogramTreeNode) b).getHeight()));
        for (int i = 0; i < getChildCount(); i++) {
            ((DendrogramTreeNode) getChildAt(i)).sort(order);
        }
    }

    /**
     * computePosition stores the position of every inner node of this subtree, the midpoint of
     * its children's positions, and its children's {min, max} positions.
     *
     * @param positions id to Double position; holds every leaf's position on entry
     * @param childPositions id to double[] {min, max} of the children's positions
     * @return the position of this node
     */
    public double computePosition(Map positions, Map childPositions) {
        if (isLeaf()) {
            return ((Number) positions.get(id)).doubleValue();
        }
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < getChildCount(); i++) {
            double pos = ((DendrogramTreeNode) getChildAt(i)).computePosition(positions,
                    childPositions);
            min = Math.min(min, pos);
            max = Math.max(max, pos);
        }
        double position = (min + max) / 2;
        childPositions.put(id, new double[] {min, max});
        positions.put(id, Double.valueOf(position));
        return position;
    }

    /**
     * getCutClustersByHeight adds to clusters the highest nodes of this subtree on the leaf side
     * of the cut.
     *
     * @param cutHeight height of the cut
     * @param clusters the nodes found so far
     * @param increasingHeight true if heights grow toward the root
     * @return clusters
     */
    public Vector getCutClustersByHeight(double cutHeight, Vector clusters,
            boolean increasingHeight) {
        if (increasingHeight ? height <= cutHeight : height >= cutHeight) {
            clusters.add(this);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                ((DendrogramTreeNode) getChildAt(i)).getCutClustersByHeight(cutHeight, clusters,
                        increasingHeight);
            }
        }
        return clusters;
    }
}
