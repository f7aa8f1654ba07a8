package nodes;

/** A tree node that may be flagged (picked out by a walk over the tree). */
public interface Element extends Node {
    boolean isFlagged();
}
