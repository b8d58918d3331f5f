/*
 * Decides whether a workflow expression holds by folding node states into a single 0 or 1.
 * Visiting a Source pushes operator codes and state values onto stack in prefix order, puts each
 * operator's argument count on arities, and then calls evaluate, which folds from the top of
 * stack. The result is read with val() afterwards.
 */
package metis.workflows.execution.scheduler;

import java.util.Enumeration;
import java.util.Stack;

import metis.util.Id;
import metis.workflows.execution.misc.Visitor;
import metis.workflows.execution.nodes.Amp;
import metis.workflows.execution.nodes.ArgList;
import metis.workflows.execution.nodes.Bar;
import metis.workflows.execution.nodes.Exp;
import metis.workflows.execution.nodes.IntExp;
import metis.workflows.execution.nodes.OpExp;
import metis.workflows.execution.nodes.Source;
import metis.workflows.execution.nodes.Xor;

// Operators are pushed as negative codes (-1 AND, -2 OR, -3 XOR), node states as 1 (finished) or 0;
// each operator combines as many values as it has arguments, counted in arities
public class ValueChecker extends Visitor {
	private Scheduler _scheduler;
	private Stack stack, ministack, arities;
	static private String finished = "finished";
	private int rtval = 0;
	
	public ValueChecker(Scheduler scheduler){
		_scheduler = scheduler;
		stack = new Stack();
		ministack = new Stack();
		arities = new Stack();
	}
	
	public int val(){
		return rtval;
	}
	
	public void visitAmp(Amp p){
		stack.push("-1");
	}
	
	public void visitBar(Bar p){
		stack.push("-2");
	}
	
	public void visitXor(Xor p){
		stack.push("-3");
	}
	
	/**
	 * The literal is a node id, and an id absent from the status table counts as unfinished.
	 */
	public void visitIntExp (IntExp p){
		Id uid = Id.valueOf(Integer.parseInt(p.literal));
		if (_scheduler.statusTable.containsKey(uid)){
			String status = (String) _scheduler.statusTable.get(uid);
			if (status.equals(ValueChecker.finished)){
				stack.push("1");
			}
			else
				stack.push("0");
		}
		else
			stack.push("0");
	}
		
	/**
	 * Popping meets operators in reverse visit order, so the arity pushed here is the one
	 * subevaluate pops for this operator.
	 */
	public void visitOpExp (OpExp p){
		int count = 0;
		for (Enumeration e = p.args.getChildren(); e.hasMoreElements(); e.nextElement())
			count++;
		arities.push(new Integer(count));
		p.operator.accept(this);
		p.args.accept(this);
	}
	
	public void visitSource(Source p){
		p.program.accept(this);
		evaluate();
	}
	
	public void visitArgList(ArgList p){
		Enumeration children = p.getChildren();
		while (children.hasMoreElements()){
			((Exp)children.nextElement()).accept(this);
		}
	}
	
	/**
	 * Values wait on ministack until an operator is popped. For example, an AND of 1 and 0 leaves
	 * stack as [-1, 1, 0]: the -1 folds 1 and 0 to 0, which is pushed back and, with stack then
	 * empty, becomes rtval.
	 */
	public void evaluate(){
		String sum, top;
		int inttop;
		while (true){
			top = (String)stack.pop();
			inttop = Integer.parseInt(top);
			if (!stack.empty() || inttop < 0){
				if (inttop < 0){
					sum = subevaluate(inttop);
					stack.push(sum);
				}
				else
					ministack.push(top);
			}
			else{
				rtval = inttop;
				break;
			}
		}
	}
	
	/**
	 * Folds count parked values: AND multiplies, OR takes the maximum, and XOR gives 0 when two
	 * values match.
	 */
	public String subevaluate(int oper){
		String sum, tmp;
		int intsum, inttmp;
		int count = ((Integer)arities.pop()).intValue();
		sum = (String)ministack.pop();
		intsum = Integer.parseInt(sum);
		while (true){
			if (--count == 0){
				sum = String.valueOf(intsum);
				break;
			}
			tmp = (String)ministack.pop();
			inttmp = Integer.parseInt(tmp);
			switch(oper){
				case -1: intsum = intsum * inttmp; break;
				case -2: intsum = Math.max(intsum, inttmp); break;
				case -3: intsum = (intsum == inttmp)? 0:1; break;
				default: System.out.println("wrong operator"); break;
			}
		}
		return sum;		
	}
}
