/*
 * Builds one workflow by hand and checks the ids that setIds assigns and the two traversal
 * helpers. findnext returns an iterator over the event nodes reached next. findprev returns the
 * gate string for an event's predecessors. That string is a plain id after a single event, or the
 * fork's operator over its branch ends: "&" for an and-fork and "^" once the fork is set to xor.
 */
package metis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.workflows.BranchNode;
import metis.workflows.EventNode;
import metis.workflows.ForkNode;
import metis.workflows.LoopNode;
import metis.workflows.Node;
import metis.workflows.SequenceNode;
import metis.workflows.Workflow;

import org.junit.Test;

/**
 * Traversal of a workflow: a sequence, an empty loop, an and-fork of
 * two branches, then a sequence with the last event.
 */
public class walkNodeTest {

  /**
   * The event id passed here is separate from the node id that setIds assigns later.
   */
  private static EventNode event(Node parent, int eventId) {
    EventNode e = new EventNode(null, Id.NULL_ID, new LinkedList(), Id.valueOf(eventId));
    parent.addChild(e);
    return e;
  }

  private static List ids(Iterator itr) {
    List ids = new LinkedList();
    while (itr.hasNext()) {
      ids.add(Integer.valueOf(((Node) itr.next()).getId().intValue()));
    }
    return ids;
  }

  @Test
  public void walksSequenceForkAndEvents() {
    Workflow wf = new Workflow();
    SequenceNode seq = new SequenceNode();
    wf.addChild(seq);
    EventNode first = event(seq, 100);
    wf.addChild(new LoopNode());
    ForkNode fork = new ForkNode();
    wf.addChild(fork);
    BranchNode left = new BranchNode();
    fork.addChild(left);
    EventNode leftEnd = event(left, 101);
    BranchNode right = new BranchNode();
    fork.addChild(right);
    event(right, 102);
    SequenceNode last = new SequenceNode();
    wf.addChild(last);
    EventNode end = event(last, 103);
    wf.setIds();

    // document order: seq 1, event 2, loop 3, fork 4, branch 5,
    // event 6, branch 7, event 8, sequence 9, event 10
    assertEquals(Id.valueOf(0), wf.getId());
    assertEquals(Id.valueOf(4), fork.getId());
    assertEquals(Id.valueOf(10), end.getId());
    assertEquals(end, wf.findNode(Id.valueOf(10)));
    assertNull(new nextNode().next(end));

    walkNode walk = new walkNode();
    // The empty loop contributes no event, so from the root the first event node (id 2) comes
    // next. From that event, both branch ends, 6 and 8, follow.
    assertEquals(List.of(2), ids(walk.findnext(wf)));
    assertEquals(List.of(6, 8), ids(walk.findnext(first)));
    assertEquals("2", walk.findprev(leftEnd));
    assertEquals(List.of(10), ids(walk.findnext(leftEnd)));
    assertEquals("&(6,8)", walk.findprev(end));
    fork.setType("xor");
    assertEquals("^(6,8)", walk.findprev(end));
    assertFalse(walk.findnext(end).hasNext());
  }
}
