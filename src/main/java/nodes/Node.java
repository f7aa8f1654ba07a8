package nodes;

/** A node of a tree: its children. */
public interface Node {
    Iterable<? extends Node> getChildren();
}
