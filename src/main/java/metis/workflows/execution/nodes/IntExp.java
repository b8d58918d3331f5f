/*
 * Leaf expression that keeps its literal as unconverted text, with leftPos; accept calls
 * visitIntExp.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class IntExp extends Exp {
  public String literal;

  public IntExp(int leftPos, String literal) {
    this.leftPos = leftPos;
    this.literal = literal;
  }

  public void accept(Visitor v) {
    v.visitIntExp(this);
  }
}
