/*
 * Checks the scheduler's gate expressions against a fixed status table in which nodes 1 and 3 are
 * finished and node 2 is active. A gate string registered for a dependent id is parsed once.
 * Calling again with null evaluates the stored tree, giving 1 when the gate holds and 0 otherwise.
 * "&" needs all, "|" any and "^" exactly one, and they nest; an id missing from the table counts
 * as not finished. Parse-error output, reader coordinates, sorted insertion and the tree printer
 * are also covered.
 */
package metis.workflows.execution.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Date;

import metis.EngineFixture;
import metis.util.Id;
import metis.workflows.Workflow;
import metis.workflows.execution.error.CoordinatesReader;
import metis.workflows.execution.misc.Comparable;
import metis.workflows.execution.misc.List;
import metis.workflows.execution.nodes.Source;
import metis.workflows.execution.parser.TigerPrinter;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Gates parsed by Scheduler.tiger_ast and evaluated by ValueChecker.
 */
public class GateTest {
  @ClassRule
  public static TemporaryFolder _tmp = new TemporaryFolder();

  private static Scheduler _scheduler;
  /**
   * Each evaluation takes a fresh dependent id counting up from 100, so no gate overwrites one
   * stored by another check. The error and printer tests use 99 and 98, below that range.
   */
  private static int _next = 100;

  @BeforeClass
  public static void startEngine() throws Exception {
    EngineFixture f = new EngineFixture(_tmp.getRoot());
    _scheduler = new Scheduler(f.engine, new Workflow(), f.events, f.archive,
                               new Date(), "gates");
    _scheduler.statusTable.put(Id.valueOf(1), "finished");
    _scheduler.statusTable.put(Id.valueOf(2), "active");
    _scheduler.statusTable.put(Id.valueOf(3), "finished");
  }

  private static int evaluate(String gate) {
    Id dep = Id.valueOf(_next++);
    // A successful parse returns 1. The second call, with no gate text, returns the evaluated
    // result.
    assertEquals(1, _scheduler.tiger_ast(dep, gate));
    return _scheduler.tiger_ast(dep, null);
  }

  @Test
  public void evaluatesGatesAgainstStatus() {
    assertEquals(1, evaluate("1"));
    assertEquals(0, evaluate("2"));
    assertEquals(0, evaluate("4"));
    assertEquals(1, evaluate("&(1,3)"));
    assertEquals(0, evaluate("&(1,2)"));
    assertEquals(1, evaluate("|(2, 1)"));
    assertEquals(0, evaluate("|(2,4)"));
    assertEquals(1, evaluate("^(1,2)"));
    assertEquals(0, evaluate("^(1,3)"));
    assertEquals(1, evaluate("|(1,3)"));
    assertEquals(1, evaluate("&(|(1,2),3)"));
    assertEquals(0, evaluate("&(|(2,4),3)"));
    assertEquals(1, evaluate("|(&(1,2),3)"));
  }

  @Test
  public void positionsOnTheFirstLineAreOnLineOne() throws Exception {
    CoordinatesReader reader = new CoordinatesReader(new StringReader("&(1,2)"));
    // After all six characters are read, offset 3 maps to "1,3", so lines are counted from one.
    reader.read(new char[6]);
    assertEquals("1,3", reader.coordinates(3).toString());

    List list = new List();
    for (int i = 3; i > 0; i--) {
      final int value = i * 2;
      // Values 6, 4 and 2 are inserted in that order, each smaller than the one before by
      // hashCode, and all three must be kept.
      list.insertSorted(new Comparable() {
        public boolean isSmaller(Comparable obj) {
          return obj == null || value < obj.hashCode();
        }
        public int hashCode() {
          return value;
        }
      });
    }
    assertEquals(3, list.size());
  }

  @Test
  public void malformedGateFailsWithItsError() {
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      // The unfinished gate fails to parse and returns 0, leaving nothing in the dependency table
      // for that id. Its messages are captured from standard error.
      assertEquals(0, _scheduler.tiger_ast(Id.valueOf(99), "&(1,#"));
    } finally {
      System.setErr(err);
    }
    String text = printed.toString();
    assertTrue(text, text.contains("ParseFailedException"));
    assertTrue(text, text.contains("Error at 1,4: illegal character '#'"));
    assertTrue(text, text.contains("Error at 2,1"));
    assertEquals(null, _scheduler.reverseDepTable.get(Id.valueOf(99)));
  }

  @Test
  public void printerShowsTheTree() {
    Id dep = Id.valueOf(98);
    _scheduler.tiger_ast(dep, "&(1,2)");
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      java_cup.runtime.Symbol s = (java_cup.runtime.Symbol) _scheduler.reverseDepTable.get(dep);
      ((Source) s.value).accept(new TigerPrinter());
    } finally {
      System.setOut(out);
    }
    String text = printed.toString().replaceAll("\\s", "");
    // Whitespace is stripped before comparing, so only the nesting of the printed tree matters.
    assertEquals("Source(OpExp(Amp()ArgumentList(IntExp(1())IntExp(2()))))", text);
  }
}
