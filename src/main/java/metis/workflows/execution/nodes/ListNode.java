/*
 * Base for nodes that hold an ordered child list. Both push methods first check isOfChildType and
 * end the whole process with status -1 if the child is rejected. pushFront also moves leftPos to
 * the new first child's position.
 */
package metis.workflows.execution.nodes;

import java.util.Enumeration;

import metis.workflows.execution.misc.List;

public abstract class ListNode extends Node {
  protected List children;
	
  public Enumeration getChildren() {
    return children.elements();
  }	
	
  public void pushBack(Object child) {
    if (!isOfChildType(child)) {
      System.exit(-1);
    }

    children.pushBack(child);
  }

  public void pushFront(Object child) {
    if (!isOfChildType(child)) {
      System.exit(-1);
    }

    children.pushFront(child);
    this.leftPos = ((Node) child).leftPos;
  }

  abstract public boolean isOfChildType(Object child);
}
