package metis.workflows.execution.parser;

import metis.workflows.execution.error.Err;
import metis.workflows.execution.misc.List;

public class Parser 
extends java_cup.runtime.lr_parser{

    /** Default constructor. */
public Parser() {super();}

    /** Constructor which sets the default scanner. */
public Parser(java_cup.runtime.Scanner s) {super(s);}

    /** Production table. */
  protected static final short _production_table[][] = 
    unpackFromStrings(new String[] {
    ""});
  public short [][] production_table() {return _production_table;}

    /** Access to action table. */
  protected static final short _action_table[][] = 
    unpackFromStrings(new String[] {
    ""});
  public short [][] action_table() {return _action_table;}

    /** <code>reduce_goto</code> table. */
  protected static final short[][] _reduce_table = 
    unpackFromStrings(new String[] {
    ""});
  public short[][] reduce_table() {return _reduce_table;}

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



  public List errors;
  java_cup.runtime.Symbol errorToken;

  public void user_init() throws java.lang.Exception{
    errors = new List();
  }

  public void syntax_error(java_cup.runtime.Symbol errorToken) {
      this.errorToken = errorToken;
  }



  public void unrecovered_syntax_error(java_cup.runtime.Symbol errorToken)
    throws ParseFailedException {
    errors.insertSorted(new Err(errorToken.left, errorToken.right, ""));
    ((java_cup.runtime.lr_parser) this).done_parsing();
    throw new ParseFailedException();
  }


}
