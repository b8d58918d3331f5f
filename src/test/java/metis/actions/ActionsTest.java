/*
 * Runs setTimer, cancelTimer and sendFormattedEmail end to end against a fixture that serves the
 * engine's XML-RPC API. Each test builds its actions, stores them on an event node of an
 * instantiated workflow, reloads them, checks that their parameters survived, and then executes
 * them. Executing an action yields an Ant build file, which a fresh Ant Project runs at the target
 * "action". The timer test watches for the published event through a Siena dispatcher, and the
 * mail test catches the messages with a GreenMail SMTP server.
 */
package metis.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jakarta.mail.internet.MimeMessage;

import metis.EngineFixture;
import metis.events.Event;
import metis.parameters.Parameter;
import metis.user.Group;
import metis.user.Profile;
import metis.user.Registry;
import metis.user.User;
import metis.util.Global;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.SequenceNode;
import metis.workflows.Workflow;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import siena.Filter;
import siena.HierarchicalDispatcher;
import siena.Notifiable;
import siena.Notification;

/**
 * setTimer, cancelTimer and sendFormattedEmail, saved, loaded and run.
 */
public class ActionsTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private EngineFixture _engine;
  private Event _deadline;

  @Before
  public void start() throws Exception {
    _engine = new EngineFixture(_tmp.getRoot());
    _engine.serve();
    // The deadline event is saved before each test into the fresh event repository. The timer test
    // gives Event the id 0 and then expects a notification named deadline, so it relies on this
    // event getting id 0.
    _deadline = new Event("deadline");
    _deadline.add("paper", "String");
    _engine.events.add(_deadline);
    _engine.events.saveEvents();
  }

  @After
  public void stop() throws Exception {
    _engine.stop();
  }

  /** Saves the actions on an event node of an instantiated workflow and loads them back. */
  private EventNode saveAndLoad(Action[] actions) {
    // The workflow is saved, reloaded and fetched again by its name "w". The node returned is
    // child 0 of the sequence, which is child 0 of the workflow, so every later check runs against
    // actions rebuilt from the saved XML rather than the objects passed in.
    Workflow wf = new Workflow(null, Id.valueOf(0), new LinkedList(), "w");
    SequenceNode seq = new SequenceNode();
    wf.addChild(seq);
    EventNode node = new EventNode(null, Id.NULL_ID, new LinkedList(), _deadline.getId());
    for (int i = 0; i < actions.length; i++) {
      node.addAction(actions[i]);
    }
    seq.addChild(node);
    _engine.iworkflows.add(wf);
    _engine.iworkflows.saveWorkflows();
    _engine.iworkflows.loadWorkflows();
    return (EventNode) _engine.iworkflows.get("w").getChild(0).getChild(0);
  }

  /**
   * Builds a notification that carries only the paper attribute, which parameters written as
   * ":paper" read.
   */
  private static Notification paper(String id) {
    Notification n = new Notification();
    n.putAttribute("paper", id);
    return n;
  }

  /**
   * execute writes the build file, and running its "action" target performs any Ant tasks it
   * holds, such as the mail tasks. setTimer and cancelTimer make their engine calls while the file
   * is being generated.
   */
  private File run(Action a, Notification n) {
    File tmp = new File(_engine.webInf, "tmp");
    File build = a.execute(_engine.webInf, tmp, n, "run");
    Project project = new Project();
    project.init();
    ProjectHelper.configureProject(project, build);
    project.executeTarget("action");
    return build;
  }

  /**
   * paper is added directly as an event-attribute parameter. setTimer sends every parameter that
   * has a value and is not in its fixed list as an attribute of the event published on expiry, so
   * ":paper" carries the paper of the triggering notification.
   */
  private static Action timer(String name, String paper) {
    Action set = new setTimer();
    set.setParameter("name", name);
    set.setParameter("Event", "" + 0);
    set.setParameter("offset", "0 0 0 0 0 1");
    set.addParameter("paper", new Parameter("paper", paper));
    return set;
  }

  @Test
  public void timerExpiresWithItsEventUnlessCancelled() throws Exception {
    Action cancel = new cancelTimer();
    cancel.setParameter("name", ":paper");
    // The cancel action's name ":paper" takes the timer name from the notification, so running it
    // with paper P2 cancels the timer named P2.
    EventNode node = saveAndLoad(new Action[] { timer("t1", ":paper"), cancel });
    Action set = node.getAction(0);
    assertEquals("timer_controller", set.editor());
    assertEquals("0 0 0 0 0 1", set.getParameter("offset").getValue());
    assertEquals(":paper", set.getParameter("paper").getValue());
    assertEquals(":paper", node.getAction(1).getParameter("name").getValue());

    // The test assumes the engine publishes expired timers where a dispatcher with master
    // tcp:localhost:2345 can receive them. Only notifications whose metis_event_name is deadline
    // are queued.
    final BlockingQueue received = new LinkedBlockingQueue();
    HierarchicalDispatcher siena = new HierarchicalDispatcher();
    siena.setMaster("tcp:localhost:2345");
    Filter f = new Filter();
    f.addConstraint("metis_event_name", Filter.EQ, "deadline");
    siena.subscribe(f, new Notifiable() {
      public void notify(Notification n) {
        received.add(n);
      }
      public void notify(Notification[] n) {
      }
    });

    // Timer t1 resolves ":paper" to P1, so the deadline event that arrives within five seconds
    // must carry paper P1.
    run(set, paper("P1"));
    Notification expired = (Notification) received.poll(5, TimeUnit.SECONDS);
    assertEquals("P1", expired.getAttribute("paper").stringValue());

    // A second timer, named P2 with paper "late", is set and then cancelled by the reloaded cancel
    // action using paper P2. The 2.5-second poll then expects no event, so the cancel must reach
    // the engine before the timer expires.
    run(timer("P2", "late"), paper("P2"));
    run(node.getAction(1), paper("P2"));
    assertNull(received.poll(2500, TimeUnit.MILLISECONDS));
  }

  @Test
  public void formattedEmailReachesEachUserOfAGroup() throws Exception {
    // The email and login profile items are added before any user is given values for them.
    Profile.addItem("email");
    Profile.addItem("login");
    Registry reg = Registry.getInstance(new File(_engine.repoDir, "reg"));
    Group group = new Group();
    group.setName("authors");
    String[] logins = { "ann", "bob" };
    for (int i = 0; i < logins.length; i++) {
      User u = new User();
      u.setName(logins[i]);
      u.set("login", logins[i]);
      u.set("email", logins[i] + "@example.org");
      reg.add(u);
      group.addUser(u.getId());
    }
    reg.add(group);
    reg.save();
    Files.write(new File(_engine.webInf, "templates/notice.txt").toPath(),
                "Dear @who@, paper @paper@ is due.\n".getBytes());

    Action mail = new sendFormattedEmail();
    mail.setParameter("template", "notice.txt");
    mail.setParameter("subject", "Deadline");
    mail.setParameter("from", "metis@example.org");
    mail.addParameter("who", new metis.parameters.AttributeProfileParameter("who", "user.login"));
    mail.addParameter("paper", new metis.parameters.AttributeProfileParameter("paper", ":paper"));
    // The action's only user is the group, which sendFormattedEmail expands through the registry.
    // That yields one mail for each of the two members, since both have an email address.
    mail.addUser(group.getId());
    Action loaded = saveAndLoad(new Action[] { mail }).getAction(0);
    assertEquals("user.login", loaded.getParameter("who").getValue());
    assertTrue(loaded.hasUser(group.getId()));
    assertTrue(loaded.valid());

    // GreenMail listens on port 25 at localhost, and Global.smtpHost is set to localhost because
    // the generated mail tasks take it as their mailhost.
    GreenMail smtp = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
    smtp.start();
    try {
      Global.smtpHost = "localhost";
      run(loaded, paper("P7"));
      assertTrue(smtp.waitForIncomingEmail(5000, 2));
      MimeMessage[] messages = smtp.getReceivedMessages();
      assertEquals(2, messages.length);
      // Arrival order is not fixed, so each message's login is recovered from the part of its
      // recipient before '@'. For ann, @who@ becomes "ann" through user.login and @paper@ becomes
      // "P7" through :paper, which gives "Dear ann, paper P7 is due."
      for (int i = 0; i < messages.length; i++) {
        String to = messages[i].getAllRecipients()[0].toString();
        String login = to.substring(0, to.indexOf('@'));
        assertEquals("Deadline", messages[i].getSubject());
        assertEquals("Dear " + login + ", paper P7 is due.",
                     ((String) messages[i].getContent()).trim());
      }
    } finally {
      smtp.stop();
    }
  }
}
