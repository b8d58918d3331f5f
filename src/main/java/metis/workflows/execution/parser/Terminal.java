/*
 * Numeric ids of the parser's terminals, which are public for the scanner, and of its
 * nonterminals, which are package-private. The two sets are separate ranges: 5 is COMMA as a
 * terminal and argRest as a nonterminal.
 */
package metis.workflows.execution.parser;

public class Terminal {
    public static final int XOR     = 4;
    public static final int Integer = 8;
    public static final int BAR     = 3;
    public static final int EOF     = 0;
    public static final int error   = 1;
    public static final int COMMA   = 5;
    public static final int RPAREN  = 7;
    public static final int AMP     = 2;
    public static final int LPAREN  = 6;

    static final int argRest = 5;
    static final int argList = 4;
    static final int invoc = 3;
    static final int source = 1;
    static final int $START = 0;
    static final int exp = 2;
    static final int oper = 6;
}
