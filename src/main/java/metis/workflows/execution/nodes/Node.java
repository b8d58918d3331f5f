/*
 * Base of every syntax tree node: each one has a source position and accepts a Visitor.
 */
package metis.workflows.execution.nodes;

import metis.workflows.execution.misc.Visitor;

public abstract class Node {
    public int leftPos;
    
    abstract public void accept(Visitor v);
}
