/*
 * Abstract visitor with one abstract method per node type: Amp, Bar, Xor, OpExp, ArgList, IntExp
 * and Source. A concrete subclass must implement all seven methods to be instantiated.
 */
package metis.workflows.execution.misc;

import metis.workflows.execution.nodes.Amp;
import metis.workflows.execution.nodes.ArgList;
import metis.workflows.execution.nodes.Bar;
import metis.workflows.execution.nodes.IntExp;
import metis.workflows.execution.nodes.OpExp;
import metis.workflows.execution.nodes.Source;
import metis.workflows.execution.nodes.Xor;

public abstract class Visitor {
	public abstract void visitAmp(Amp amp);
	public abstract void visitBar(Bar bar);
	public abstract void visitXor(Xor xor);
	public abstract void visitOpExp(OpExp opexp);
	public abstract void visitArgList(ArgList arglist);
	public abstract void visitIntExp(IntExp intexp);
	public abstract void visitSource(Source src);
}
