/*
 * Operator node that keeps the given leftPos and dispatches itself to visitXor.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class Xor extends Operator {

  public Xor(int leftPos) {
    this.leftPos = leftPos;
  }

  public void accept(Visitor v) {
    v.visitXor(this);
  }
}
