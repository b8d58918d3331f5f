/*
 * Drives the user registry editor over HTTP. It adds a user, is refused a second user with the
 * same email, and builds a group and a role bound to the first user, then loads the saved registry
 * from disk to check what was stored. It also checks that leaving for the home page drops unsaved
 * group edits, and that the profile page's navbar leads back to the registry page. A fresh fixture
 * web server is started before each test and stopped after it.
 */
package metis.user.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import metis.EngineFixture;
import metis.user.Group;
import metis.user.Registry;
import metis.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user registry's pages, through HTTP.
 */
public class UserPagesTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private EngineFixture _web;

  @Before
  public void start() throws Exception {
    _web = new EngineFixture(_tmp.getRoot());
    _web.serveWeb();
  }

  @After
  public void stop() throws Exception {
    _web.stop();
  }

  @Test
  public void usersGroupsAndRolesAreSaved() throws Exception {
    _web.get("users/controller?metis:addUser=New");
    String home = _web.get("users/edit_user?metis_user_name=Ann&metis_email=ann@example.org"
                           + "&metis_login=ann&metis:save=Save");
    // The first user gets id 0, which the group and role requests below refer to as user 0.
    assertTrue(home, home.contains("<option value=\"0\">Ann</option>"));

    _web.get("users/controller?metis:addUser=New");
    String refused = _web.get("users/edit_user?metis_user_name=Bob&metis_email=ann@example.org"
                              + "&metis_login=bob&metis:save=Save");
    assertTrue(refused, refused.contains("email must be unique"));
    _web.get("users/edit_user?metis:abandon=Cancel");

    _web.get("users/controller?metis:addGroup=New");
    // Adding a member to a group that has no name yet keeps the group page open, with a heading
    // that carries no name.
    String unsaved = _web.get("users/edit_group?metis_add_user=0&metis:addUser=Add");
    assertTrue(unsaved, unsaved.contains("<h1>Group</h1>"));
    _web.get("users/edit_group?metis_group_name=staff&metis:save=Save");
    // The saved group became entry 1, right after the user at entry 0.
    _web.get("users/controller?metis_group=1&metis:editGroup=Edit");
    _web.get("users/edit_group?metis_add_user=0&metis:addUser=Add");
    _web.get("users/edit_group?metis_group_name=staff&metis:save=Save");
    _web.get("users/controller?metis:addRole=New");
    _web.get("users/edit_role?metis_role_name=editor&binding=0&metis:save=Save");

    Registry reg = Registry.getInstance(new File(_web.repoDir, "reg"));
    reg.load();
    // The refused duplicate user was abandoned, so only the user, the group and the role are
    // stored.
    assertEquals(3, reg.numberOfEntries());
    assertEquals(null, reg.getUserByName("Bob"));
    User ann = reg.getUserByEmail("ann@example.org");
    Group staff = reg.getGroup("staff");
    assertTrue(staff.containsUser(ann.getId()));
    assertEquals(ann.getId(), reg.getRole("editor").getBinding());

    // leaving for the home page drops the session's registry: unsaved edits are gone
    _web.get("users/controller?metis_group=1&metis:editGroup=Edit");
    _web.get("users/edit_group?metis_remove_user=0&metis:removeUser=Remove");
    _web.get("users/controller?metis:navbar=Metis+Home+Page");
    _web.get("users/controller");
    assertTrue(reg.getGroup("staff").containsUser(ann.getId()));

    String profile = _web.get("users/edit_profile?metis:navbar=User+Editor");
    assertTrue(profile, profile.contains("<h1>User Registry</h1>"));
    assertFalse(profile, profile.contains("<h1>Profile</h1>"));
  }
}
