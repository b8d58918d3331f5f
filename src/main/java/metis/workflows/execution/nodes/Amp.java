/*
 * Operator node that keeps the given leftPos and dispatches itself to visitAmp.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class Amp extends Operator {

  public Amp(int leftPos) {
    this.leftPos = leftPos;
  }

  public void accept(Visitor v) {
    v.visitAmp(this);
  }
}
