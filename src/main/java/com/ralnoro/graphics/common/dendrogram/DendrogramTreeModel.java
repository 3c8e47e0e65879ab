package com.ralnoro.graphics.common.dendrogram;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Swing TreeModel over DendrogramTreeNode objects, with a table of nodes keyed by id and leaf
 * positions for drawing. The listener methods do nothing, so views are never told about changes
 * made through addNode, removeNode or sort.
 */
public class DendrogramTreeModel implements TreeModel {

    private DendrogramTreeNode rootNode = null;
    /**
     * Keyed by each node's getId(). Hashtable throws NullPointerException on a null key, so every
     * node added here needs a non-null id.
     */
    private Hashtable nodes = null;

    /**
     * Maps node id to a Double position. computeLeafOrder stores leaves as 0, 1, 2, ... before
     * computePosition receives the map.
     */
    private LinkedHashMap nodePositionMap = null;
    /**
     * Values must be double[] {min, max}, because getMinMaxChildPositions casts every entry to
     * double[].
     */
    private LinkedHashMap nodeChildrenPositionMap = null;
    private DendrogramTreeNode[] leafOrder = null;
    private int sortOrder;

    /**
     * DendrogramTreeModel constructor creates the node table and the
     * position maps
     */
    public DendrogramTreeModel() {

        nodes = new Hashtable();

        nodePositionMap = new LinkedHashMap();
        nodeChildrenPositionMap = new LinkedHashMap();

    }

    /**
     * DendrogramTreeModel constructor 
     * 
     * @param root
     */
    public DendrogramTreeModel(DendrogramTreeNode root) {
        // Runs first so the node table exists before setRoot puts the root into it.
        this();
        setRoot(root);
    }

    //
    // methods below are from TreeModel interface
    //

    /**
     * Adds a listener for the TreeModelEvent posted after the tree model 
     * changes. Currently take no action.
     * 
     * @param l the listener to add
     * 
     * @see #removeTreeModelListener
     */
    public void addTreeModelListener(TreeModelListener l) {
    }

    /**
     * Returns the child of node at index in the parent's child array.
     * 
     * @param parent a node in the tree, obtained from this data source
     * @param index
     * @return the child of parent at index
     */
    public Object getChild(Object parent, int index) {
        // A parent of any other type yields null here rather than a ClassCastException.
        if (parent instanceof DendrogramTreeNode) {
            return ((DendrogramTreeNode) parent).getChildAt(index);
        }
        return null;
    }

    /**
     * Returns the number of children of the node parameter.
     * 
     * @param parent a node in the tree, obtained from this data source
     * @return the number of children of the node parent
     */
    public int getChildCount(Object parent) {
        if (parent instanceof DendrogramTreeNode) {
            return ((DendrogramTreeNode) parent).getChildCount();
        }
        return 0;
    }

    /**
     * Returns the index of child in parent.
     * 
     * @param parent a node in the tree, obtained from this data source
     * @param child the node we are interested in
     * @return the index of the child in the parent, or -1 if either child or
     *         parent is not a DendrogramTreeNode
     */
    public int getIndexOfChild(Object parent, Object child) {
        if ((parent instanceof DendrogramTreeNode)
                && (child instanceof DendrogramTreeNode)) {
            return ((DendrogramTreeNode) parent)
                    .getIndex((DendrogramTreeNode) child);
        }

        return -1;
    }

    /**
     * Returns the root of the tree. Returns null only if the tree has no
     * nodes.
     * 
     * @return the root of the tree
     */
    public Object getRoot() {
        return rootNode;
    }

    /**
     * Returns true if node is a leaf.
     * 
     * @param node a node in the tree, obtained from this data source
     * @return true if node is a leaf
     */
    public boolean isLeaf(Object node) {
        if (node instanceof DendrogramTreeNode) {
            return ((DendrogramTreeNode) node).isLeaf();
        }
            return false;
        
    }

    /**
     * Removes a listener previously added with addTreeModelListener.
     * 
     * @param l the listener to remove
     * @see #addTreeModelListener
     */
    public void removeTreeModelListener(TreeModelListener l) {
    }

    /**
     * Messaged when the user has altered the value for the item identified by
     * path to newValue. Take no action.
     * 
     * @param path - the TreePath that identifies the node changed
     * @param newValue - the new value of the changed node
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    //
    // additional methods for working with DendrogramTreeNodes
    // (provides easy way to insert, delete, and update nodes in the tree model)
    //

    /**
     * setRoot sets the specified node as the root of the tree, and adds it to the node list
     * 
     * @param root - the DendrogramTreeNode you want to set as the root
     */
    public void setRoot(DendrogramTreeNode root) {
        // Only the root's own id is registered. Descendants attached without addNode are not found
        // by getNode, and entries from an earlier root stay in the table. A null root throws
        // NullPointerException on getId().
        rootNode = root;
        nodes.put(rootNode.getId(), rootNode);
    }

    /**
     * addNode adds the specified node as a child of the specified parent node
     * 
     * @param parent node you want as the parent
     * @param node node you want to add as the child
     */
    public void addNode(DendrogramTreeNode parent, DendrogramTreeNode node) {
        // A node whose id is already in the table replaces the earlier entry there, even though
        // both stay attached in the tree.
        parent.addChild(node);
        this.nodes.put(node.getId(), node);
    }

    /**
     * getNode returns the node with the specified id
     * 
     * @param id id of the node you're looking for
     * @return node with the specified id
     */
    public DendrogramTreeNode getNode(Object id) {
        if (nodes.containsKey(id)) {
            return (DendrogramTreeNode) nodes.get(id);
        }

        return null;
    }

    /**
     * removeNode removes the specified node from the tree
     * 
     * @param node the node you want to remove from the tree
     */
    public void removeNode(DendrogramTreeNode node) {
        // Only this node's id leaves the table; ids of its descendants remain and getNode still
        // returns them. Positions and leafOrder keep the old layout until computeLeafOrder runs
        // again.
        if (nodes.containsKey(node.getId())) {
            DendrogramTreeNode parent = (DendrogramTreeNode) node.getParent();
            parent.remove(node);
            this.nodes.remove(node.getId());
        }
    }

    /**
     * sort rearranges all the nodes in the root node's subtree in the given order.
     * 
     * @param order sort order
     */
    public void sort(int order) {
        // With no root this does nothing, and sortOrder keeps its earlier value.
        if (rootNode != null) {
            sortOrder = order;
            rootNode.sort(order);
        }
    }

    /** 
     *  computeLeafOrder finds the order of the nodes in the dendrogram.
     *  Save the order of the nodes and find the positions of 
     *  the leaf nodes.
     *
     */
    public void computeLeafOrder() {
        // With no root, earlier positions and leafOrder are left as they were.
        if (rootNode != null) {

            // Both maps are cleared so ids from an earlier layout cannot survive into this one.
            nodePositionMap.clear();
            nodeChildrenPositionMap.clear();

            leafOrder = rootNode.getLeafOrder();
            
            // Leaf positions are consecutive indices in leaf order: four leaves get 0.0, 1.0, 2.0
            // and 3.0. They are stored before computePosition so it sees every leaf.
            for (int i = 0; i < leafOrder.length; i++) {
                nodePositionMap.put(leafOrder[i].getId(), new Double(i));
            }

            // positions of internal nodes is recursively computed
            // and nodeChildrenPositionMap is populated
            rootNode.computePosition(nodePositionMap, nodeChildrenPositionMap);
        }
    }


    /**
     * getPosition give the position of a leaf at the bottom of the dendrogram
     *
     * @param id the id of the DendrogramTreeNode
     *
     * @return position
     */
    public double getPosition(Object id) {
        // Unknown ids, and any id before computeLeafOrder has run, give NaN rather than an
        // exception.
        Object pos = nodePositionMap.get(id);
        if (pos != null) {
            return ((Number) pos).doubleValue();
        }
        return Double.NaN;
    }

    /**
     * getMinMaxChildPositions is used to get the smallest and largest of the descendant
     * nodes' positions
     *
     * @param id the id of the DendrogramTreeNode
     *
     * @return double[2] 0 is min, 1 is max
     *
     */
    public double[] getMinMaxChildPositions(Object id) {
        // Null for an id with no entry. The stored array is returned, so writing to it changes the
        // map.
        return ((double[]) nodeChildrenPositionMap.get(id));
    }


    /**
     * getLeafOrder returns the leaf nodes
     * 
     * @return DendrogramTreeNode[] in the position order 
     */
    public DendrogramTreeNode[] getLeafOrder() {
        // The field itself is returned, so changes to the array are seen by getLeafAt.
        return leafOrder;
    }

    /**
     * setLeafOrder sets the leaf order
     */
    public void setLeafOrder(DendrogramTreeNode[] leafOrder) {
        // nodePositionMap is not updated here, so getPosition and getLeafAt can disagree until
        // computeLeafOrder, which overwrites this array.
        this.leafOrder = leafOrder;
    }

    /**
     * getLeafAt returns the leaf node at the specified position
     * 
     * @param position
     * @return the leaf node at the specified position
     */
    public DendrogramTreeNode getLeafAt(int position) {
        if (leafOrder != null && position >= 0 && position < leafOrder.length) {
            return leafOrder[position];
        }
        return null;
    }

    /**
     * getSortOrder returns an int that represents the sort order of the nodes in the tree
     * 
     * @return sort order
     */
    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * setSortOrder sets the int that represents the sort order of the nodes in the tree
     * 
     * @param sortOrder sort order
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    
    /**
     * isIncreasingHeight compares the root's height with the height of its
     *                         leftmost child.
     *
     * @return true if the root is higher than its leftmost child, false if not
     *         or if the root is missing or has no children.
     */
    public boolean isIncreasingHeight() {
        boolean result;

        // Only the first child is compared; the direction of the whole tree is judged from that
        // one pair.
        if (rootNode == null || rootNode.getChildCount() == 0) {
            result = false;
        } else {
            result = rootNode.getHeight() > ((DendrogramTreeNode) rootNode
                    .getChildAt(0)).getHeight();
        }
        return result;
    }
    
    /**
     * getCutClustersByHeight collects the clusters formed by cutting the
     *                        dendrogram at the given height.
     *
     * @param cutHeight the height below which all new clusters are defined.
     *
     * @return DendrogramTreeNode[] list of nodes that formed the cut clusters,
     *         or null if there are none
     */
    public DendrogramTreeNode[] getCutClustersByHeight(double cutHeight) {
        
        Vector clusters = new Vector();

        // Throws NullPointerException when there is no root. The direction from isIncreasingHeight
        // tells the node recursion which side of cutHeight forms a cluster.
        clusters = rootNode.getCutClustersByHeight(cutHeight, clusters, isIncreasingHeight() );

        // No clusters gives null, not an empty array.
        if (clusters.size() == 0) {
            return null;
        }

        DendrogramTreeNode [] cutClusters = new DendrogramTreeNode[clusters.size()];

        for (int i = 0; i < clusters.size(); i++) {
            cutClusters[i] = (DendrogramTreeNode) clusters.elementAt(i);
        }
        return cutClusters;
    }

    /**
     * getMinMaxLeafPositions is used to find the positions between which 
     *                         this node's leaves are positioned at the bottom 
     *                         of the dendrogram.
     *
     * @param id the id of the DendrogramTreeNode in question
     *
     * @return double[2] position, 0: min, 1: max.
     */
    public double[] getMinMaxLeafPositions(Object id) {
        // An unknown id makes node null, and isLeaf then throws NullPointerException.
        DendrogramTreeNode node = getNode(id);
        // The infinities are identities for min and max, so the first leaf visited sets both ends.
        // A leaf with no stored position gives NaN, and Math.min and Math.max pass NaN through to
        // the result.
        double[] pos = {Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY};
        if (node.isLeaf()){
            pos[0] = pos[1] = getPosition(id);
        } else {
            findMinMaxLeafPositions(node, pos);
        }
        return pos;
    }

    /**
     * findMinMaxLeafPositions is a recursive helper method used in getMinMaxLeafPositions()
     * 
     * @param node known node; could be leaf or internal
     * @param pos double array with min and max
     *
     */
    private void findMinMaxLeafPositions(DendrogramTreeNode node, double[] pos){
        // Recursion depth equals the subtree depth. Every leaf below node is visited, whatever its
        // order.
        if (node.isLeaf()){
            pos[0] = Math.min(pos[0], getPosition(node.getId()));
            pos[1] = Math.max(pos[1], getPosition(node.getId()));
        } else {
            for (int i=0; i<node.getChildCount(); i++){
                findMinMaxLeafPositions((DendrogramTreeNode) node.getChildAt(i), pos);
            }
        }
    }
}
