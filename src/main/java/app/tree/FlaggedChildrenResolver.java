/*
 * Gives Traversal an Element's flagged children from ChildrenHelper, passing the includeSelf flag
 * fixed at construction; a non-Element argument fails the cast.
 */
package app.tree;

import graph.Traversal;
import nodes.Element;

class FlaggedChildrenResolver implements Traversal.Neighbors {
    private final boolean includeSelf;

    public FlaggedChildrenResolver(boolean includeSelf){
        this.includeSelf = includeSelf;
    }

    @Override
    public Iterable getNeighbors(Object node) {
        return ChildrenHelper.getFlaggedChildren(includeSelf, (Element)node);
    }
}
