package app.tree;

import java.util.ArrayList;
import java.util.List;

import nodes.Element;
import nodes.Node;

/** The children of a tree node, and its flagged children (optionally with itself when flagged). */
class ChildrenHelper {
    static Iterable<? extends Node> getChildren(Node node) {
        return node.getChildren();
    }

    static List<Element> getFlaggedChildren(boolean includeSelf, Element element) {
        List<Element> flagged = new ArrayList<>();
        if (includeSelf && element.isFlagged()) {
            flagged.add(element);
        }
        for (Node child : element.getChildren()) {
            if (child instanceof Element && ((Element) child).isFlagged()) {
                flagged.add((Element) child);
            }
        }
        return flagged;
    }
}
