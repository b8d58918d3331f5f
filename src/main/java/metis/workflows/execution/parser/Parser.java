/*
 * Parses a gate expression into a tree of nodes with a table-driven LR parser. The base lr_parser
 * reads tokens from the scanner given to the constructor and steps through the packed action and
 * reduce tables below. On each reduction it calls do_action, which hands off to the action class
 * further down. Those actions build Operator, Exp, ArgList, OpExp and Source nodes bottom up, so a
 * successful parse returns a Symbol whose value is the Source root. The grammar accepts an
 * Integer, or an AMP, BAR or XOR operator applied to a parenthesized, comma-separated, non-empty
 * argument list, nested to any depth; syntax errors are collected in errors and end the parse with
 * ParseFailedException.
 */
package metis.workflows.execution.parser;

import metis.workflows.execution.error.Err;
import metis.workflows.execution.misc.List;
import metis.workflows.execution.nodes.*;

/**
 * Extends lr_parser, so the parse loop, the stack handling and error recovery come from the
 * library. This class supplies only the tables, the start and EOF settings, the action dispatch
 * and the error hooks.
 */
public class Parser 
extends java_cup.runtime.lr_parser{

    /** Default constructor. */
public Parser() {super();}

    /** Constructor which sets the default scanner. */
public Parser(java_cup.runtime.Scanner s) {super(s);}

    /** Production table. */
  protected static final short _production_table[][] = 
    unpackFromStrings(new String[] {
    "\000\013\000\002\002\004\000\002\003\003\000\002\004" +
    "\003\000\002\004\003\000\002\005\006\000\002\006\004" +
    "\000\002\007\005\000\002\007\002\000\002\010\003\000" +
    "\002\010\003\000\002\010\003"});
  /**
   * The packed strings are unpacked once when the class loads, and every instance shares the
   * result; the base parser reads this table during reductions.
   */
  public short [][] production_table() {return _production_table;}

    /** Access to action table. */
  protected static final short _action_table[][] = 
    unpackFromStrings(new String[] {
    "\000\022\000\012\004\004\005\006\006\012\012\005\001" +
    "\002\000\004\010\ufff9\001\002\000\010\002\uffff\007\uffff" +
    "\011\uffff\001\002\000\004\010\ufff8\001\002\000\010\002" +
    "\ufffe\007\ufffe\011\ufffe\001\002\000\004\002\024\001\002" +
    "\000\004\002\000\001\002\000\004\010\ufff7\001\002\000" +
    "\004\010\014\001\002\000\012\004\004\005\006\006\012" +
    "\012\005\001\002\000\004\011\023\001\002\000\006\007" +
    "\017\011\ufffa\001\002\000\012\004\004\005\006\006\012" +
    "\012\005\001\002\000\004\011\ufffc\001\002\000\006\007" +
    "\017\011\ufffa\001\002\000\004\011\ufffb\001\002\000\010" +
    "\002\ufffd\007\ufffd\011\ufffd\001\002\000\004\002\001\001" +
    "\002"});
  /**
   * The base parser looks up this table for each state and lookahead token to choose between
   * shift, reduce and error.
   */
  public short [][] action_table() {return _action_table;}

    /** <code>reduce_goto</code> table. */
  protected static final short[][] _reduce_table = 
    unpackFromStrings(new String[] {
    "\000\022\000\012\003\007\004\010\005\006\010\012\001" +
    "\001\000\002\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001\000\002\001\001\000" +
    "\002\001\001\000\002\001\001\000\012\004\015\005\006" +
    "\006\014\010\012\001\001\000\002\001\001\000\004\007" +
    "\017\001\001\000\010\004\020\005\006\010\012\001\001" +
    "\000\002\001\001\000\004\007\021\001\001\000\002\001" +
    "\001\000\002\001\001\000\002\001\001"});
  /**
   * After a reduction, the base parser uses this table to find the next state from the exposed
   * state and the nonterminal just reduced.
   */
  public short[][] reduce_table() {return _reduce_table;}

/**
 * Holds the semantic actions. It stays null until init_actions runs, which the base parse loop
 * does before it reads any token.
 */
protected CUP$Parser$actions action_obj;

protected void init_actions()
    {
      action_obj = new CUP$Parser$actions(this);
    }

    /** Invoke a user supplied parse action. */
public java_cup.runtime.Symbol do_action(
int act_num,
java_cup.runtime.lr_parser parser,
java.util.Stack stack,
int top)
throws java.lang.Exception
  {
// Every reduction comes through here. act_num is the production number (0 to 10, as in the case
// labels), stack is the parse stack, and top is the index of its topmost symbol.
return action_obj.CUP$Parser$do_action(act_num, parser, stack, top);
}

    /** Indicates start state. */
public int start_state() {return 0;}
    /** Indicates start production. */
public int start_production() {return 0;}

    /** <code>EOF</code> Symbol index. */
public int EOF_sym() {return 0;}

    /** <code>error</code> Symbol index. */
public int error_sym() {return 1;}



  /**
   * Syntax errors found by the parser, kept as Err entries. user_init creates this list, and the
   * base parse loop calls user_init at the start of a parse, so the list is null before that. The
   * scheduler merges this list with the scanner's own errors before printing them.
   */
  public List errors;
  /**
   * The last bad token reported through syntax_error; it is only recorded.
   */
  java_cup.runtime.Symbol errorToken;

  public void user_init() throws java.lang.Exception{
    errors = new List();
  }

  /**
   * Called when the base parser first meets a bad token. It only stores the token and prints
   * nothing, leaving recovery or failure to the base parser.
   */
  public void syntax_error(java_cup.runtime.Symbol errorToken) {
      this.errorToken = errorToken;
  }



  /**
   * No production in the case list below uses the error symbol, so recovery cannot succeed and
   * every syntax error ends up here.
   */
  public void unrecovered_syntax_error(java_cup.runtime.Symbol errorToken)
    throws ParseFailedException {
    // Records one Err spanning the offending token's left and right positions, with an empty
    // message.
    errors.insertSorted(new Err(errorToken.left, errorToken.right, ""));
    ((java_cup.runtime.lr_parser) this).done_parsing();
    // done_parsing has already stopped the loop; this exception carries the failure out of
    // parse(), so the caller gets no tree, while the Err above stays in errors for reporting.
    throw new ParseFailedException();
  }


}

/** Cup generated class to encapsulate user supplied action code.*/
class CUP$Parser$actions {
  private final Parser parser;

  /** Constructor */
  CUP$Parser$actions(Parser parser) {
    this.parser = parser;
  }

  /** Method with the actual generated action code. */
  public final java_cup.runtime.Symbol CUP$Parser$do_action(
    int                        CUP$Parser$act_num,
    java_cup.runtime.lr_parser CUP$Parser$parser,
    java.util.Stack            CUP$Parser$stack,
    int                        CUP$Parser$top)
    throws java.lang.Exception
    {
      /* Symbol object for return from actions */
      java_cup.runtime.Symbol CUP$Parser$result;

      /* select the action based on the action number */
      switch (CUP$Parser$act_num)
        {
          /*. . . . . . . . . . . . . . . . . . . .*/
          case 10: // oper ::= XOR 
            {
              // Each case reads its right-hand symbols from the stack by offset from top, where
              // top-0 is the rightmost symbol. It builds the node and returns a Symbol tagged with
              // the nonterminal's id, spanning from the leftmost symbol's left to the rightmost
              // symbol's right. Here the single XOR token sits at top-0.
              Operator RESULT = null;
		int oleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int oright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		Object o = (Object)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // The operator node records where its token starts.
		 RESULT = new Xor(oleft); 
              // 6 is oper's id in Terminal; the span is exactly the operator token.
              CUP$Parser$result = new java_cup.runtime.Symbol(6/*oper*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 9: // oper ::= BAR 
            {
              Operator RESULT = null;
		int oleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int oright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		Object o = (Object)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // Same shape as the XOR case, giving a Bar at the BAR token's left position.
		 RESULT = new Bar(oleft); 
              CUP$Parser$result = new java_cup.runtime.Symbol(6/*oper*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 8: // oper ::= AMP 
            {
              Operator RESULT = null;
		int oleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int oright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		Object o = (Object)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // Same shape again, giving an Amp at the AMP token's left position.
		 RESULT = new Amp(oleft); 
              CUP$Parser$result = new java_cup.runtime.Symbol(6/*oper*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 7: // argRest ::= 
            {
              ArgList RESULT = null;
		 // An empty argRest ends the comma chain. The list starts empty with leftPos 0, which
		 // lasts only until pushFront copies the first argument's position.
		 RESULT = new ArgList(0); 
              // Nothing was matched, so both ends take the right position of the symbol below on
              // the stack, the one just before this empty match. That gives a zero-width span at
              // that point.
              CUP$Parser$result = new java_cup.runtime.Symbol(5/*argRest*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 6: // argRest ::= COMMA exp argRest 
            {
              ArgList RESULT = null;
		// For COMMA exp argRest, the COMMA is at top-2, the exp at top-1 and the nested argRest at
		// top-0.
		int eleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		Exp e = (Exp)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int rright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		ArgList r = (ArgList)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // Lists are reduced from the innermost argRest outward, so the later arguments are
		 // already in r, and pushing e to the front keeps source order. For 1,2,3 the empty
		 // argRest gives [], then 3 makes [3], 2 makes [2,3], and the argList case adds 1 to make
		 // [1,2,3].
		 r.pushFront(e); RESULT = r; 
              // The span runs from the COMMA's left to the end of the nested argRest.
              CUP$Parser$result = new java_cup.runtime.Symbol(5/*argRest*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-2)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 5: // argList ::= exp argRest 
            {
              ArgList RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		Exp e = (Exp)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		int rleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int rright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		ArgList r = (ArgList)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // Adds the first argument, which also sets the list's leftPos to that argument's
		 // position. Every ArgList that reaches an invocation therefore has at least one child and
		 // a real position.
		 r.pushFront(e); RESULT = r; 
              // 4 is argList's id; the span starts at the first expression.
              CUP$Parser$result = new java_cup.runtime.Symbol(4/*argList*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 4: // invoc ::= oper LPAREN argList RPAREN 
            {
              OpExp RESULT = null;
		// The four symbols of oper LPAREN argList RPAREN lie at top-3 through top-0; only the
		// operator and the argument list carry values.
		int oleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).left;
		int oright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).right;
		Operator o = (Operator)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-3)).value;
		int aleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int aright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		ArgList a = (ArgList)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		 // The OpExp takes its position from the operator, so an invocation's position is where
		 // its operator starts.
		 RESULT = new OpExp(oleft, o, a); 
              // 3 is invoc's id; the span reaches the closing parenthesis at top-0.
              CUP$Parser$result = new java_cup.runtime.Symbol(3/*invoc*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-3)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 3: // exp ::= invoc 
            {
              Exp RESULT = null;
		int vleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int vright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		OpExp v = (OpExp)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // An invocation is already an Exp, so it passes through unchanged as exp.
		 RESULT = v; 
              CUP$Parser$result = new java_cup.runtime.Symbol(2/*exp*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 2: // exp ::= Integer 
            {
              Exp RESULT = null;
		int ileft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int iright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		String i = (String)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // The Integer token's value is read as String text and kept as the literal; no numeric
		 // conversion happens here.
		 RESULT = new IntExp(ileft, i); 
              CUP$Parser$result = new java_cup.runtime.Symbol(2/*exp*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 1: // source ::= exp 
            {
              Source RESULT = null;
		int eleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left;
		int eright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right;
		Exp e = (Exp)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-0)).value;
		 // The root Source wraps the single top-level expression and shares its position.
		 RESULT = new Source(eleft, e); 
              CUP$Parser$result = new java_cup.runtime.Symbol(1/*source*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          return CUP$Parser$result;

          /*. . . . . . . . . . . . . . . . . . . .*/
          case 0: // $START ::= source EOF 
            {
              Object RESULT = null;
		int start_valleft = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left;
		int start_valright = ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).right;
		Source start_val = (Source)((java_cup.runtime.Symbol) CUP$Parser$stack.elementAt(CUP$Parser$top-1)).value;
		// For $START ::= source EOF, the Source sits just under the EOF token at top-1 and becomes
		// the parse result.
		RESULT = start_val;
              CUP$Parser$result = new java_cup.runtime.Symbol(0/*$START*/, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-1)).left, ((java_cup.runtime.Symbol)CUP$Parser$stack.elementAt(CUP$Parser$top-0)).right, RESULT);
            }
          /* ACCEPT */
          CUP$Parser$parser.done_parsing();
          // Reached only after done_parsing, so this Symbol, with the Source as its value, is what
          // parse() returns; the scheduler casts that value to Source.
          return CUP$Parser$result;

          /* . . . . . .*/
          default:
            // An action number outside 0 to 10 means the tables and this switch disagree, so
            // parsing stops with a plain Exception.
            throw new Exception(
               "Invalid action number found in internal parse table");

        }
    }
}

