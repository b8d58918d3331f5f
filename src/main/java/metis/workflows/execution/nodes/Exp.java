/*
 * Abstract base shared by the expression nodes IntExp and OpExp.
 */
package metis.workflows.execution.nodes;

public abstract class Exp extends Node {
}
