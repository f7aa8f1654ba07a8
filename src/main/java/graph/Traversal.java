package graph;

/** Walks over a graph of nodes; Neighbors names the nodes next to a node (for a tree: its children). */
public interface Traversal {
    interface Neighbors {
        Iterable getNeighbors(Object node);
    }
}
