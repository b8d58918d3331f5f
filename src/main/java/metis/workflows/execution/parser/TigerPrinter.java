/*
 * Prints a parsed tree to standard output as indented text, with each node on its own line as
 * Name( and its children one level deeper. open starts a new line and raises the indentation.
 * close only counts a pending ')'. linebreak, run at the next open or at the end of visitSource,
 * prints the pending ')' characters on the current line and lowers the indentation by that count.
 * For example, a Source holding IntExp 5 prints Source(, then IntExp( at one space, then 5())) at
 * two. Every open needs a matching close, or later lines drift.
 */
package metis.workflows.execution.parser;

import metis.workflows.execution.error.CoordinatesReader;
import metis.workflows.execution.misc.Visitor;
import metis.workflows.execution.nodes.Amp;
import metis.workflows.execution.nodes.ArgList;
import metis.workflows.execution.nodes.Bar;
import metis.workflows.execution.nodes.Exp;
import metis.workflows.execution.nodes.IntExp;
import metis.workflows.execution.nodes.OpExp;
import metis.workflows.execution.nodes.Source;
import metis.workflows.execution.nodes.Xor;

public class TigerPrinter extends Visitor {
    private int indentation = 0;
    /**
     * Number of ')' still owed to nodes that are finished but not yet printed.
     */
    private int toClose = 0;
    private CoordinatesReader coorReader;

    public TigerPrinter() {
        this.coorReader = null;
    }

    public TigerPrinter(CoordinatesReader coorReader) {
        this.coorReader = coorReader;
    }

    private void linebreak() {
        for (int i = 0; i < toClose; i++)
            System.out.print(')');
        indentation -= toClose;
        toClose = 0;

        System.out.println();
        for (int i = 0; i < indentation; i++)
            System.out.print(' ');
    }

    private void open(String name, int leftPos) {
        linebreak();
        System.out.print(name + "(");
        // The bracketed coordinates appear only when a reader was given to the constructor.
        if (coorReader != null) {
            System.out.print("[" + coorReader.coordinates(leftPos) + "]");
        }

        indentation++;
    }

    private void close() {
        toClose++;
    }


    public void visitAmp(Amp p) {
        open("Amp", p.leftPos);
        close();
    }

    public void visitBar(Bar p) {
        open("Bar", p.leftPos);
        close();
    }

    public void visitXor(Xor p) {
        open("Xor", p.leftPos);
        close();
    }

    public void visitArgList(ArgList p) {
        open("ArgumentList", p.leftPos);
        java.util.Enumeration children = p.getChildren();
        while (children.hasMoreElements()) ((Exp) children.nextElement()).accept(this);
        close();
    }

    public void visitOpExp(OpExp p) {
        open("OpExp", p.leftPos);
        p.operator.accept(this);
        p.args.accept(this);
        close();
    }

    public void visitIntExp(IntExp p) {
        open("IntExp", p.leftPos);
        open(p.literal, p.leftPos);
        close();
        close();
    }

    public void visitSource(Source p) {
        open("Source", p.leftPos);
        p.program.accept(this);
        close();
        linebreak();
    }
}
