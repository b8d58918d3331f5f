/*
 * Root node of a parsed gate expression: it holds the top-level expression and dispatches to
 * visitSource.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public class Source extends Node {
  public Exp program;

  public Source(int leftPos, Exp program) {
    this.leftPos = leftPos;
    this.program = program;
  }

  public void accept(Visitor v) {
    v.visitSource(this);
  }
}
