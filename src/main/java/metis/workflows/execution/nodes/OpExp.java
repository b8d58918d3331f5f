/*
 * Expression pairing an operator node with an argument list; accept visits only this node, leaving
 * operator and args to the visitor.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class OpExp extends Exp {
  public Operator operator;
  public ArgList args;

  public OpExp(int leftPos, Operator operator, ArgList args) {
    this.leftPos = leftPos;
    this.operator = operator;
    this.args = args;
  }

  public void accept(Visitor v) {
    v.visitOpExp(this);
  }
}
