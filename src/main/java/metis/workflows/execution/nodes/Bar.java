/*
 * Operator node that keeps the given leftPos and dispatches itself to visitBar.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class Bar extends Operator {

  public Bar(int leftPos) {
    this.leftPos = leftPos;
  }

  public void accept(Visitor v) {
    v.visitBar(this);
  }
}
