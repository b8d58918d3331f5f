/*
 * Checks that a role-binding action keeps its role, attribute and numbered mappings through a save
 * and reload of the instantiated-workflow repository, and that it binds the role only when a
 * notification carries a mapped attribute value. The workflow is one sequence holding one event
 * node, so the reloaded action is reached by taking the first child twice.
 */
package metis.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;

import metis.EngineFixture;
import metis.parameters.MappingParameter;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.SequenceNode;
import metis.workflows.Workflow;
import metis.workflows.execution.client.ActionAPI;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import siena.Notification;

public class bindRoleTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private EngineFixture _engine;

  @After
  public void stop() throws Exception {
    _engine.stop();
  }

  /**
   * Mapping names are numbered from one in the order they are added. With no mappings the first is
   * "mapping.1", so the call order decides which value ends up under "mapping.2".
   */
  private static void mapping(bindRole action, String value, int entry) {
    String name = "mapping." + (action.numberOfMappings() + 1);
    MappingParameter m = new MappingParameter(name, value);
    m.setBinding(Id.valueOf(entry));
    action.addParameter(name, m);
  }

  @Test
  public void savedInIworkflowAndExecutedBindsTheRole() throws Exception {
    _engine = new EngineFixture(_tmp.getRoot());
    _engine.serve();

    bindRole action = new bindRole();
    action.setParameter("role", "7");
    action.setParameter("attribute", ":dept");
    mapping(action, "cs", 3);
    mapping(action, "math", 4);
    Workflow wf = new Workflow(null, Id.valueOf(0), new LinkedList(), "review");
    SequenceNode seq = new SequenceNode();
    wf.addChild(seq);
    EventNode node = new EventNode(null, Id.NULL_ID, new LinkedList(), Id.valueOf(0));
    node.addAction(action);
    seq.addChild(node);
    _engine.iworkflows.add(wf);
    _engine.iworkflows.saveWorkflows();

    // The assertions below read the action from the workflow as reloaded, looked up by its name
    // rather than through the objects built above.
    _engine.iworkflows.loadWorkflows();
    EventNode loadedNode = (EventNode) _engine.iworkflows.get("review").getChild(0).getChild(0);
    bindRole loaded = (bindRole) loadedNode.getAction(0);
    assertEquals("bindRole", loaded.getName());
    assertEquals("7", loaded.getParameter("role").getValue());
    assertEquals(":dept", loaded.getParameter("attribute").getValue());
    assertEquals(2, loaded.numberOfMappings());
    MappingParameter math = (MappingParameter) loaded.getParameter("mapping.2");
    assertEquals("math", math.getValue());
    assertEquals(Id.valueOf(4), math.getBinding());
    assertEquals("role_controller", loaded.editor());

    File tmp = new File(_engine.webInf, "tmp");
    // The empty notification has no dept attribute, so no mapping matches and the build text must
    // not mention a binding.
    File unbound = loaded.execute(_engine.webInf, tmp, new Notification(), "run-0");
    String none = new String(Files.readAllBytes(unbound.toPath()));
    assertTrue(none, !none.contains("bound role"));

    Notification n = new Notification();
    n.putAttribute("dept", "math");
    File build = loaded.execute(_engine.webInf, tmp, n, "run-1");

    // "math" was added second, with entry 4, so role 7 should resolve to 4 through the client API.
    // The build file should also record that binding.
    assertEquals(Integer.valueOf(4), new ActionAPI().getRole(Id.valueOf(7)));
    String text = new String(Files.readAllBytes(build.toPath()));
    assertTrue(text, text.contains("<target name=\"action\">"));
    assertTrue(text, text.contains("bound role 7 to entry 4"));
  }
}
