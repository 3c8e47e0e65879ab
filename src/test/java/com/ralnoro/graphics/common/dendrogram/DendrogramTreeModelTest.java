/*
 * Builds a small dendrogram from parent-child pairs, then checks leaf order, child sorting, node
 * positions, JTree traversal, node removal and cutting the tree into clusters at a given height.
 * Leaves are placed at their index in the leaf order, and each inner node at the mean of its
 * children's positions. The tree is built twice: once with heights growing from the leaves to the
 * root, and once mirrored, so cuts are checked in both directions.
 */
package com.ralnoro.graphics.common.dendrogram;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class DendrogramTreeModelTest {

    /** r(n1(A, B), n2(n3(D, E), C)) with heights r 4, n1 1, n2 3, n3 2, leaves 0, or 4 minus those. */
    private static DendrogramTreeModel build(boolean shrinking) {
        // parents[i] is the parent of ids[i]. Each parent comes before its children, so getNode
        // finds it when a child is added.
        String[] parents = {"r", "r", "n1", "n1", "n2", "n2", "n3", "n3"};
        String[] ids = {"n1", "n2", "A", "B", "n3", "C", "D", "E"};
        double[] heights = {1, 3, 0, 0, 2, 0, 0, 0};
        DendrogramTreeModel m = new DendrogramTreeModel();
        m.setRoot(new DendrogramTreeNode("r", shrinking ? 0 : 4));
        for (int i = 0; i < ids.length; i++) {
            // The mirrored heights put the root at 0 and the leaves at 4.
            double h = shrinking ? 4 - heights[i] : heights[i];
            m.addNode(m.getNode(parents[i]), new DendrogramTreeNode(ids[i], h));
        }
        return m;
    }

    private static String ids(DendrogramTreeNode[] nodes) {
        StringBuilder s = new StringBuilder();
        // A null array yields an empty string.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            s.append(' ').append(nodes[i].getId());
        }
        return s.toString().trim();
    }

    @Test
    void layoutSortRemoveAndTreeModel() {
        DendrogramTreeModel m = build(false);
        m.computeLeafOrder();
        // Unsorted, the leaves follow insertion order: A and B from n1, then n3's D and E ahead of
        // n2's later child C.
        assertEquals("A B D E C", ids(m.getLeafOrder()));

        // sort(1) moves C ahead of n3 under n2. sort(-1) further down reverses the order at both
        // levels, and sort(0) keeps the previous order.
        m.sort(1);
        m.computeLeafOrder();
        assertEquals("A B C D E", ids(m.getLeafOrder()));
        // Leaves sit at indices 0..4, so C is at 2. n1 is at (0 + 1) / 2, n3 at (3 + 4) / 2, n2 at
        // (2 + 3.5) / 2 = 2.75, and the root at (0.5 + 2.75) / 2 = 1.625.
        assertEquals(2.0, m.getPosition("C"));
        assertEquals(0.5, m.getPosition("n1"));
        assertEquals(3.5, m.getPosition("n3"));
        assertEquals(2.75, m.getPosition("n2"));
        assertEquals(1.625, m.getPosition("r"));
        assertArrayEquals(new double[] {2, 3.5}, m.getMinMaxChildPositions("n2"));
        assertArrayEquals(new double[] {0.5, 2.75}, m.getMinMaxChildPositions("r"));
        // A leaf has no children and gets null here, yet its leaf range is its own position, 3..3
        // for D.
        assertNull(m.getMinMaxChildPositions("A"));
        assertArrayEquals(new double[] {2, 4}, m.getMinMaxLeafPositions("n2"));
        assertArrayEquals(new double[] {3, 3}, m.getMinMaxLeafPositions("D"));

        m.sort(-1);
        m.computeLeafOrder();
        assertEquals("D E C A B", ids(m.getLeafOrder()));
        m.sort(0);
        m.computeLeafOrder();
        assertEquals("D E C A B", ids(m.getLeafOrder()));

        // A JTree walks the model through getRoot, getChild, getChildCount and isLeaf.
        JTree tree = new JTree(m);
        // getRowCount grows as rows expand, so reading it again on each pass reaches every nested
        // node.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.append(' ').append(((DendrogramTreeNode) tree.getPathForRow(i)
                    .getLastPathComponent()).getId());
        }
        // The depth-first rows follow the order left by sort(-1), with n2 before n1.
        assertEquals("r n2 n3 D E C n1 A B", rows.toString().trim());
        assertEquals(1, m.getIndexOfChild(m.getRoot(), m.getNode("n1")));
        // C is not a child of n1.
        assertEquals(-1, m.getIndexOfChild(m.getNode("n1"), m.getNode("C")));

        // Removing n3 takes D and E with it, leaving n2 with a single child.
        m.removeNode(m.getNode("n3"));
        m.computeLeafOrder();
        assertEquals("C A B", ids(m.getLeafOrder()));
        assertEquals(1, m.getChildCount(m.getNode("n2")));
        assertNull(m.getNode("n3"));
    }

    @Test
    void cutClustersInBothDirections() {
        DendrogramTreeModel up = build(false);
        // The clusters are the nodes at or below the cut whose parent is above it. At 2 these are
        // n1 (height 1), n3 (2) and C (0); at 3.5 they are n1 and n2; at -1, below every node,
        // there are none.
        assertEquals("n1 n3 C", ids(up.getCutClustersByHeight(2)));
        assertEquals("n1 n2", ids(up.getCutClustersByHeight(3.5)));
        assertNull(up.getCutClustersByHeight(-1));

        DendrogramTreeModel down = build(true);
        // In the mirrored tree the clusters are the nodes at or above the cut whose parent is
        // below it. At 0.5 these are n1 (height 3) and n2 (1); at 5, past the leaves' 4, there are
        // none.
        assertEquals("n1 n3 C", ids(down.getCutClustersByHeight(2)));
        assertEquals("n1 n2", ids(down.getCutClustersByHeight(0.5)));
        assertNull(down.getCutClustersByHeight(5));
    }
}
