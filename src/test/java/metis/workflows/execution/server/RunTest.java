/*
 * Starts one fixture web server for the whole class, with five events and two saved workflows.
 * "flow" is submit, an and-fork of two reviews, then decide, with a role-binding action on submit;
 * "mflow" is open then decide. Standard output is copied into a buffer so that engine messages can
 * be asserted. One test runs flow through the XML-RPC client, publishing events and polling node
 * statuses. The other drives mflow through the monitor pages. Both share the engine, so run keys
 * and archive names depend on the runs started before.
 */
package metis.workflows.execution.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import metis.EngineFixture;
import metis.actions.bindRole;
import metis.events.Event;
import metis.parameters.MappingParameter;
import metis.util.Id;
import metis.workflows.BranchNode;
import metis.workflows.EventNode;
import metis.workflows.ForkNode;
import metis.workflows.Node;
import metis.workflows.SequenceNode;
import metis.workflows.Workflow;
import metis.workflows.execution.client.ActionAPI;
import metis.workflows.execution.client.ExecutionAPI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import siena.Notification;
import siena.ThinClient;

/**
 * Runs of instantiated workflows: through the engine's XML-RPC API with
 * events published to it, and through the monitor's pages.
 */
public class RunTest {
  @ClassRule
  public static TemporaryFolder _tmp = new TemporaryFolder();

  private static EngineFixture _web;
  private static ByteArrayOutputStream _out = new ByteArrayOutputStream();

  /**
   * The node carries the saved event's id, which is separate from the node id given later.
   */
  private static EventNode event(Node parent, Event e) {
    EventNode n = new EventNode(null, Id.NULL_ID, new LinkedList(), e.getId());
    parent.addChild(n);
    return n;
  }

  private static Node add(Node parent, Node child) {
    parent.addChild(child);
    return child;
  }

  @BeforeClass
  public static void start() throws Exception {
    // The tee keeps printing to the console while copying every byte into _out.
    System.setOut(new PrintStream(new TeeStream(System.out, _out), true));
    _web = new EngineFixture(_tmp.getRoot());
    String[] names = { "submit", "reviewA", "reviewB", "decide", "open" };
    Event[] events = new Event[names.length];
    for (int i = 0; i < names.length; i++) {
      events[i] = new Event(names[i]);
      events[i].add("paper", "String", "", true);
      _web.events.add(events[i]);
    }
    _web.events.saveEvents();

    // flow: submit; and-fork of reviewA and reviewB; decide
    Workflow flow = new Workflow(null, Id.valueOf(0), new LinkedList(), "flow");
    EventNode first = event(add(flow, new SequenceNode()), events[0]);
    Node fork = add(flow, new ForkNode());
    event(add(fork, new BranchNode()), events[1]);
    event(add(fork, new BranchNode()), events[2]);
    event(add(flow, new SequenceNode()), events[3]);
    bindRole action = new bindRole();
    action.setParameter("role", "7");
    action.setParameter("attribute", ":paper");
    // Paper P1 maps to entry 3, so a submit event carrying P1 binds role 7 to 3.
    MappingParameter mapping = new MappingParameter("mapping.1", "P1");
    mapping.setBinding(Id.valueOf(3));
    action.addParameter("mapping.1", mapping);
    first.addAction(action);
    _web.iworkflows.add(flow);
    // mflow: open; decide
    Workflow mflow = new Workflow(null, Id.valueOf(0), new LinkedList(), "mflow");
    event(add(mflow, new SequenceNode()), events[4]);
    event(add(mflow, new SequenceNode()), events[3]);
    _web.iworkflows.add(mflow);
    _web.iworkflows.saveWorkflows();
    _web.serveWeb();
  }

  @AfterClass
  public static void stop() throws Exception {
    _web.stop();
  }

  private static void publish(String event, String paper) throws Exception {
    Notification n = new Notification();
    n.putAttribute("metis_event_name", event);
    n.putAttribute("metis_time_stamp", "now");
    n.putAttribute("paper", paper);
    new ThinClient("tcp:localhost:2345").publish(n);
  }

  /** Waits for the status of the run's node, null meaning not reached or run gone. */
  private static void waitFor(String key, int node, String status) throws Exception {
    // Polls up to 100 times, 100 ms apart (about ten seconds). It then asserts once more, so a
    // timeout fails showing the node and the last status seen.
    for (int i = 0; i < 100; i++) {
      Object now = new ExecutionAPI().getStatus(key).get(Integer.valueOf(node));
      if (status == null ? now == null : status.equals(now)) {
        return;
      }
      Thread.sleep(100);
    }
    assertEquals("node " + node, status, new ExecutionAPI().getStatus(key).get(Integer.valueOf(node)));
  }

  private static String archived(String file) throws Exception {
    return new String(Files.readAllBytes(new File(_web.repoDir, "sworkflows/" + file).toPath()));
  }

  @Test
  public void andForkRunsToCompletion() throws Exception {
    ExecutionAPI api = new ExecutionAPI();
    api.activate("localhost", Integer.valueOf(_web.port), Id.valueOf(0));
    Vector active = api.getActive();
    assertEquals(1, active.size());
    String key = (String) active.get(0);
    assertTrue(key, key.endsWith(".0"));
    waitFor(key, 2, "active");

    publish("submit", "P1");
    // Once submit arrives, both branch events become active. By then the submit node's action has
    // bound role 7.
    waitFor(key, 5, "active");
    waitFor(key, 7, "active");
    assertEquals(Integer.valueOf(3), new ActionAPI().getRole(Id.valueOf(7)));
    Hashtable received = api.getEvent(key, Id.valueOf(2));
    assertEquals("P1", received.get("paper"));

    publish("reviewA", "P2");
    publish("reviewA", "P1");
    waitFor(key, 5, "finished");
    // After reviewA alone, decide must stay unreached because the and-fork waits for both
    // branches. The pause gives decide time to turn active, so a null status here is meaningful.
    Thread.sleep(300);
    assertEquals(null, api.getStatus(key).get(Integer.valueOf(9)));
    publish("reviewB", "P1");
    waitFor(key, 9, "active");

    publish("decide", "P1");
    // The run leaves the active list once decide is handled. It is then archived as Completed
    // under flow's first archive name.
    for (int i = 0; i < 50 && api.getActive().contains(key); i++) {
      Thread.sleep(100);
    }
    assertFalse(api.getActive().contains(key));
    String archive = archived("0.0.xml");
    assertTrue(archive, archive.contains("<runStatus>Completed</runStatus>"));
    String updates = _out.toString();
    // Updates for the run reach standard output with its key, captured by the tee.
    assertTrue(updates, updates.contains("We were passed id: " + key));

    api.activate("localhost", Integer.valueOf(_web.port), Id.valueOf(0));
    String second = (String) api.getActive().get(0);
    waitFor(second, 2, "active");
    // A deactivated run is archived as Halted. Once the observer is notified and detached, a later
    // submit event must not be reported as received by that run.
    api.deactivate("localhost", Integer.valueOf(_web.port), second);
    assertFalse(api.getActive().contains(second));
    _web.engine.notifyObserver(second);
    _web.engine.detachObserver("localhost", _web.port, second);
    Thread.sleep(300);
    archive = archived("0.1.xml");
    assertTrue(archive, archive.contains("<runStatus>Halted</runStatus>"));
    assertFalse(new File(_web.repoDir, "sworkflows/0.2.xml").exists());
    publish("submit", "P3");
    Thread.sleep(500);
    assertFalse(_out.toString().contains("in workflow " + second + " received"));

    // a run started by its first event, which the engine publishes into it
    assertEquals(Integer.valueOf(2345), api.getSienaPort());
    Hashtable params = new Hashtable();
    params.put("paper", "P5");
    // The passed attributes reach the run's submit node, so the run goes straight to the fork's
    // branches.
    api.activate("submit", params);
    String third = (String) api.getActive().get(0);
    waitFor(third, 5, "active");
    assertEquals("P5", api.getEvent(third, Id.valueOf(2)).get("paper"));
    api.deactivate("localhost", Integer.valueOf(_web.port), third);
  }

  @Test
  public void monitorPagesActivateViewAndPublish() throws Exception {
    // the workflow editor keeps another kind of repository in the session
    _web.get("workflows/controller");
    String home = _web.get("monitor/controller?activate=Activate&wflow=mflow");
    // The run key is read from the first value attribute after the "Active runs" heading on the
    // monitor's home page.
    String key = home.substring(home.indexOf("value=\"", home.indexOf("Active runs")) + 7);
    key = key.substring(0, key.indexOf('"'));
    assertTrue(key, key.endsWith(".1"));

    // Spaces in the key are sent as plus signs in the query string.
    String view = _web.get("monitor/controller?view=View+Status&wflow=" + key.replace(" ", "+"));
    assertTrue(view, view.contains("open: <b>active</b>"));
    assertTrue(view, view.contains("decide: <b>pending</b>"));
    // Event 4 is "open", the fifth event saved. Publishing it from the view page finishes node 2
    // and activates decide at node 4.
    _web.get("monitor/view_controller?publish=Publish&eventId=4&paper=M1");
    waitFor(key, 4, "active");
    view = _web.get("monitor/view_controller?nodeId=2");
    assertTrue(view, view.contains("Node 2: <b>finished</b>"));
    assertTrue(view, view.contains("decide: <b>active</b>"));

    home = _web.get("monitor/controller?deactivate=Deactivate&wflow=" + key.replace(" ", "+"));
    assertFalse(home, home.contains(key));
    // Deactivating from the monitor archives mflow's run as Halted under its first archive name.
    assertTrue(archived("1.0.xml").contains("<runStatus>Halted</runStatus>"));
  }

  /** Writes to two streams. */
  private static class TeeStream extends java.io.OutputStream {
    private java.io.OutputStream _a;
    private java.io.OutputStream _b;

    TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
      _a = a;
      _b = b;
    }

    /**
     * Synchronized, so bytes from concurrent writers reach both streams in the same order.
     */
    public synchronized void write(int c) throws java.io.IOException {
      _a.write(c);
      _b.write(c);
    }
  }
}
