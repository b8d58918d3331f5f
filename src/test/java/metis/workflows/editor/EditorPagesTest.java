/*
 * Prepares three events with a key attribute, a registry with one user and a one-field text
 * template, then starts the web server and drives the workflow and action editors over HTTP. A
 * workflow is built node by node, given a fork type and saved, and its reloaded structure is
 * checked. Copies are then duplicated and renamed, and the generated names are checked. In the
 * action editor, role-binding, email and timer actions are added to one event node and their forms
 * filled and saved. The instantiated workflows are then reloaded to confirm the stored parameters.
 * Last, a saved file with an unknown node kind must not load as a workflow.
 */
package metis.workflows.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import metis.EngineFixture;
import metis.actions.Action;
import metis.actions.bindRole;
import metis.events.Event;
import metis.parameters.MappingParameter;
import metis.user.Registry;
import metis.user.User;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.ForkNode;
import metis.workflows.Repository;
import metis.workflows.Workflow;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The workflow editor and the action editor, through HTTP.
 */
public class EditorPagesTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private EngineFixture _web;

  @After
  public void stop() throws Exception {
    _web.stop();
  }

  @Test
  public void workflowIsBuiltThenGivenActions() throws Exception {
    _web = new EngineFixture(_tmp.getRoot());
    String[] names = { "submit", "review", "decide" };
    for (int i = 0; i < names.length; i++) {
      Event e = new Event(names[i]);
      e.add("paper", "String", "", true);
      _web.events.add(e);
    }
    _web.events.saveEvents();
    Registry reg = Registry.getInstance(new File(_web.repoDir, "reg"));
    reg.load();
    User ann = new User();
    ann.setName("Ann");
    ann.set("email", "ann@example.org");
    ann.set("login", "ann");
    reg.add(ann);
    reg.save();
    // The template's single field between at-signs becomes the input named metis_who on the email
    // action's page below.
    Files.write(new File(_web.webInf, "templates/notice.txt").toPath(), "Dear @who@\n".getBytes());
    _web.serveWeb();

    _web.get("workflows/controller");
    _web.get("workflows/edit_controller?metis:new_workflow=flow&metis:action=Create+Workflow");
    // nodes are numbered in document order, so each add names the ids they have then
    String[] adds = { "0&nodeType=SequenceNode", "0&nodeType=ForkNode", "0&nodeType=SequenceNode",
                      "2&nodeType=BranchNode", "2&nodeType=BranchNode", "5&nodeType=2",
                      "4&nodeType=1", "3&nodeType=1", "1&nodeType=0" };
    // Traced: the three top-level adds give sequence 1, fork 2 and sequence 3. The two branches
    // under fork 2 push the last sequence to 5. Event 2 goes there, then event 1 under branches 4
    // and 3, and finally event 0 under sequence 1 shifts everything after it. The result is event
    // 0 at node 2, the fork at 3, the second branch's event at 7 and the last event at 9. A
    // numeric nodeType adds an event node for that event id.
    for (int i = 0; i < adds.length; i++) {
      _web.get("workflows/edit_controller?metis:add=Add&nodeId=" + adds[i]);
    }
    // The fork type is set twice, and only the later value, "and", must be stored.
    _web.get("workflows/edit_controller?metis:set=Set&nodeId=3&forkType=or");
    String page = _web.get("workflows/edit_controller?metis:set=Set&nodeId=3&forkType=and");
    assertTrue(page, page.contains("Event Node, Id: 9"));
    _web.get("workflows/edit_controller?metis:save=Save");

    Repository workflows = Repository.getInstance(new File(_web.repoDir, "workflows"));
    workflows.loadWorkflows();
    Workflow flow = workflows.get("flow");
    assertEquals(Id.valueOf(0), ((EventNode) flow.findNode(Id.valueOf(2))).getEventId());
    assertEquals("and", ((ForkNode) flow.findNode(Id.valueOf(3))).getType());
    assertEquals(Id.valueOf(1), ((EventNode) flow.findNode(Id.valueOf(7))).getEventId());
    assertEquals(Id.valueOf(2), ((EventNode) flow.findNode(Id.valueOf(9))).getEventId());

    _web.get("workflows/edit_controller?workflow=flow");
    // Duplicating appends " (copy)" to the name. This first copy is renamed to flow2, so the next
    // duplicate reuses " (copy)" and the one after it gets " (copy) 1".
    _web.get("workflows/edit_controller?metis:action=Duplicate+Workflow");
    _web.get("workflows/edit_controller?workflow=flow+%28copy%29");
    _web.get("workflows/edit_controller?metis:action=Rename+Workflow");
    String home = _web.get("workflows/rename_controller?metis:new_workflow=flow2&metis:rename=Rename");
    assertTrue(home, home.contains(">flow2</a>"));
    _web.get("workflows/edit_controller?workflow=flow");
    _web.get("workflows/edit_controller?metis:action=Duplicate+Workflow");
    _web.get("workflows/edit_controller?workflow=flow");
    home = _web.get("workflows/edit_controller?metis:action=Duplicate+Workflow");
    assertTrue(home, home.contains(">flow (copy)</a>") && home.contains(">flow (copy) 1</a>"));
    workflows.loadWorkflows();
    assertEquals(9, workflows.get("flow2").numberOfDescendants());

    _web.get("actions/controller");
    _web.get("actions/edit_controller?workflow=flow");
    _web.get("actions/edit_controller?add=Add&nodeId=2&action=bindRole");
    String edit = _web.get("actions/edit_controller?add=Add&nodeId=2&action=sendFormattedEmail");
    // The role-binding action added first, with no parameters set yet, is listed as not ready.
    assertTrue(edit, edit.contains("bindRole <b>Not Ready</b>"));
    _web.get("actions/edit_controller?editAction=Edit&nodeId=2&actionId=0");
    // New Mapping adds an empty first mapping row. The next request fills it as mapping.1, bound
    // to user 0, and saves.
    _web.get("actions/role_controller?metis_attribute=:paper&metis_role=Select+A+Role&metis:mapping=New+Mapping");
    _web.get("actions/role_controller?metis_attribute=:paper&metis_role=Select+A+Role"
             + "&metis_mapping.1=P1&metis_mapping.1_binding=0&metis:save=Save");
    _web.get("actions/edit_controller?editAction=Edit&nodeId=2&actionId=1");
    String fields = _web.get("actions/sfe_controller?metis_template=notice.txt&metis:update=Update");
    assertTrue(fields, fields.contains("name=\"metis_who\""));
    // The quoted subject must stay escaped in its input. Add puts user 0 on the action, which
    // hasUser checks after the reload.
    fields = _web.get("actions/sfe_controller?metis_template=notice.txt&metis_who=user.login"
                      + "&metis_subject=Say+%22hi%22&metis_add_user=0&metis:addUser=Add");
    assertTrue(fields, fields.contains("value=\"Say &quot;hi&quot;\""));
    edit = _web.get("actions/sfe_controller?metis_template=notice.txt&metis_who=user.login"
                    + "&metis_subject=Hello&metis_from=metis@example.org&metis:save=Save");
    assertTrue(edit, edit.contains("sendFormattedEmail\n"));
    // a date years ahead stays selected; an empty offset field leaves no offset
    _web.get("actions/edit_controller?add=Add&nodeId=2&action=setTimer");
    _web.get("actions/edit_controller?editAction=Edit&nodeId=2&actionId=2");
    _web.get("actions/timer_controller?metis_name=t1&metis_Event=0&metis_dateType=specific"
             + "&metis_date_month=1&metis_date_day=1&metis_date_year=2030&metis_date_hour=0"
             + "&metis_date_minute=0&metis_date_second=0&metis_offset_months=0&metis_offset_days="
             + "&metis_offset_years=0&metis_offset_hours=0&metis_offset_minutes=0"
             + "&metis_offset_seconds=5&metis:save=Save");
    String timer = _web.get("actions/edit_controller?editAction=Edit&nodeId=2&actionId=2");
    assertTrue(timer, timer.contains("<option SELECTED>2030</option>"));
    assertTrue(timer, timer.contains("name=\"metis_offset_days\" type=\"text\" value=\"0\""));
    // The timer editor is cancelled after viewing, and the action editor's save then stores the
    // node's actions into the instantiated workflows read below.
    _web.get("actions/timer_controller?metis:abandon=Cancel");
    _web.get("actions/edit_controller?metis:save=Save");

    _web.iworkflows.loadWorkflows();
    EventNode node = (EventNode) _web.iworkflows.get("flow").findNode(Id.valueOf(2));
    bindRole role = (bindRole) node.getAction(0);
    assertEquals(":paper", role.getParameter("attribute").getValue());
    assertEquals(1, role.numberOfMappings());
    assertEquals(Id.valueOf(0), ((MappingParameter) role.getParameter("mapping.1")).getBinding());
    Action mail = node.getAction(1);
    assertEquals("user.login", mail.getParameter("who").getValue());
    assertEquals("Hello", mail.getParameter("subject").getValue());
    assertTrue(mail.hasUser(ann.getId()));

    // a workflow with a node of no known kind is not loaded cut short
    File saved = new File(_web.repoDir, "workflows/0.xml");
    String text = new String(Files.readAllBytes(saved.toPath()));
    // Renaming the branch kind in the saved file turns both branches into a node kind that is not
    // known.
    Files.write(saved.toPath(), text.replace("BranchNode", "GhostNode").getBytes());
    workflows.loadWorkflows();
    assertNull(workflows.get("flow"));
    // node is the object loaded before the file was edited, so its timer action can still be read;
    // its offset parameter holds no value.
    assertNull(node.getAction(2).getParameter("offset").getValue());
  }
}
