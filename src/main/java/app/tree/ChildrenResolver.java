/*
 * Gives Traversal a node's neighbours as its children from ChildrenHelper; the argument must be a
 * Node, or the cast fails.
 */
package app.tree;

import graph.Traversal;
import nodes.Node;

class ChildrenResolver implements Traversal.Neighbors {
    public static final ChildrenResolver INSTANCE = new ChildrenResolver();

    public ChildrenResolver() {
    }

    @Override
    public Iterable getNeighbors(Object node) {
        return ChildrenHelper.getChildren((Node)node);
    }
}
