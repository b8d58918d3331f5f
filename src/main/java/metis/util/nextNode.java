package metis.util;

import metis.workflows.Node;

/**
 * Walks the nodes of a workflow in document order.
 */
public class nextNode {
  /**
   * Returns the node after the given one in a pre-order walk of the
   * tree it belongs to: its first child, else its next sibling, else
   * the next sibling of the nearest ancestor that has one.
   *
   * @param n The node to start from.
   * @return The next node, or null after the last node.
   */
  public Node next(Node n) {
    if (n.numberOfChildren() > 0) {
      return n.getChild(0);
    }
    Node current = n;
    Node parent = current.getParent();
    while (parent != null) {
      int index = parent.indexOfChild(current) + 1;
      if (index < parent.numberOfChildren()) {
        return parent.getChild(index);
      }
      current = parent;
      parent = current.getParent();
    }
    return null;
  }
}
