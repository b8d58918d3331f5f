/*
 * Common type for the operators an invocation applies; it adds nothing to Node.
 */
package metis.workflows.execution.nodes;

public abstract class Operator extends Node {
}
