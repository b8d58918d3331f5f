package metis.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.workflows.EventNode;
import metis.workflows.ForkNode;
import metis.workflows.Node;

/**
 * The execution structure of a workflow.  Workflows, sequences,
 * branches and loops run their children one after another; the
 * branches of a fork start together, and what follows the fork waits
 * for the ends of its branches joined by the fork's type.  Event nodes
 * are the leaves, and a structure with no event node inside is passed
 * over.
 */
public class walkNode {
  /**
   * Returns the event nodes that may start once the given node
   * completes; for the root of a workflow, the event nodes the
   * workflow starts with.
   *
   * @param n The node that completes.
   * @return An iterator over event nodes, empty when nothing follows.
   */
  public Iterator findnext(Node n) {
    List next = new LinkedList();
    if (n.getParent() == null) {
      first(n, next);
    } else {
      after(n, next);
    }
    return next.iterator();
  }

  /**
   * Returns the gate of the given node: the expression over the ids
   * of the event nodes whose completion the node waits for, such as
   * "4", or "&(4,7)" after an and fork ("|" for or, "^" for xor).
   *
   * @param dep The node that waits.
   * @return The gate, or null when nothing precedes the node.
   */
  public String findprev(Node dep) {
    Node current = dep;
    Node parent = current.getParent();
    while (parent != null) {
      if (!(parent instanceof ForkNode)) {
        for (int i = parent.indexOfChild(current) - 1; i >= 0; i--) {
          String gate = ends(parent.getChild(i));
          if (gate != null) {
            return gate;
          }
        }
      }
      current = parent;
      parent = current.getParent();
    }
    return null;
  }

  /**
   * Adds the event nodes that start when the given node starts.
   *
   * @param n The node that starts.
   * @param events The list to add them to.
   */
  private void first(Node n, List events) {
    if (n instanceof EventNode) {
      events.add(n);
    } else if (n instanceof ForkNode) {
      Iterator kids = n.getChildren();
      while (kids.hasNext()) {
        first((Node) kids.next(), events);
      }
    } else {
      Iterator kids = n.getChildren();
      int size = events.size();
      while (kids.hasNext() && events.size() == size) {
        first((Node) kids.next(), events);
      }
    }
  }

  /**
   * Adds the event nodes that start after the given node, which is not
   * a root, completes.
   *
   * @param n The node that completes.
   * @param events The list to add them to.
   */
  private void after(Node n, List events) {
    Node current = n;
    Node parent = current.getParent();
    while (parent != null) {
      if (!(parent instanceof ForkNode)) {
        int count = parent.numberOfChildren();
        for (int i = parent.indexOfChild(current) + 1; i < count; i++) {
          first(parent.getChild(i), events);
          if (events.size() > 0) {
            return;
          }
        }
      }
      current = parent;
      parent = current.getParent();
    }
  }

  /**
   * Returns the gate that is true once the given node completes.
   *
   * @param n The node.
   * @return The gate, or null when the node holds no event node.
   */
  private String ends(Node n) {
    if (n instanceof EventNode) {
      return n.getId().toString();
    }
    if (n instanceof ForkNode) {
      StringBuffer gate = new StringBuffer();
      Iterator kids = n.getChildren();
      while (kids.hasNext()) {
        String end = ends((Node) kids.next());
        if (end != null) {
          gate.append(gate.length() == 0 ? "(" : ",").append(end);
        }
      }
      if (gate.length() == 0) {
        return null;
      }
      String type = ((ForkNode) n).getType();
      String op = type.equals("or") ? "|" : type.equals("xor") ? "^" : "&";
      return op + gate.append(")").toString();
    }
    for (int i = n.numberOfChildren() - 1; i >= 0; i--) {
      String end = ends(n.getChild(i));
      if (end != null) {
        return end;
      }
    }
    return null;
  }
}
