/*
 * Node for an invocation's argument list: a list whose children must be Exp, created empty and
 * filled by the parser from the front.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.List;
import metis.workflows.execution.misc.Visitor;

public class ArgList extends ListNode {

  public ArgList(int leftPos) {
    this.leftPos = leftPos;
    this.children = new List();
  }

  public boolean isOfChildType(Object child) {
    return (child instanceof Exp);
  }

  public void accept(Visitor v) {
    v.visitArgList(this);
  }
}
