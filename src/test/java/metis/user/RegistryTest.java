/*
 * Checks that the user registry saves users, a role and a group to a folder and reads them back.
 * Names, profile items, the role's binding, group membership and the next-id counter must all
 * survive. A second test removes a user that shares its name with a group and checks that the
 * group stays. It also checks that a stray XML file in the folder is not loaded as an entry. Each
 * test registers the profile items before users set them.
 */
package metis.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The user registry as the editors use it, saved and read back.
 */
public class RegistryTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void savedRegistryLoadsBack() throws Exception {
    Profile.addItem("email");
    Profile.addItem("login");
    Registry reg = Registry.getInstance(_tmp.getRoot());

    User ann = new User();
    ann.setName("Ann");
    ann.set("email", "ann@example.org");
    ann.set("login", "ann");
    reg.add(ann);
    User bob = new User();
    bob.setName("Bob");
    bob.set("email", "bob@example.org");
    bob.set("login", "bob");
    reg.add(bob);
    Role editor = new Role();
    editor.setName("editor");
    editor.bind(ann);
    reg.add(editor);
    Group staff = new Group();
    staff.setName("staff");
    staff.addUser(bob.getId());
    staff.addRole(editor.getId());
    reg.add(staff);
    reg.save();

    reg.load();

    // Two users, one role and one group make four entries. With ids handed out from zero, the next
    // free id is 4.
    assertEquals(4, reg.numberOfEntries());
    User loaded = reg.getUserByEmail("ann@example.org");
    assertEquals("Ann", loaded.getName());
    assertEquals("ann", loaded.get("login"));
    assertEquals(ann.getId(), reg.getRole("editor").getBinding());
    Group group = reg.getGroup("staff");
    assertTrue(group.containsUser(reg.getUserByName("Bob").getId()));
    assertTrue(group.containsRole(editor.getId()));
    assertEquals(1, group.numberOfUsers());
    assertEquals(4, reg.getNext());
  }

  @Test
  public void entriesLeaveTheOthersInPlace() throws Exception {
    Profile.addItem("email");
    Profile.addItem("login");
    Registry reg = Registry.getInstance(_tmp.getRoot());
    Group staff = new Group();
    staff.setName("staff");
    reg.add(staff);
    User user = new User();
    user.setName("staff");
    user.set("email", "staff@example.org");
    reg.add(user);
    assertEquals(user, reg.getUserByEmail("staff@example.org"));
    reg.remove(user);
    assertEquals(staff, reg.getGroup("staff"));

    reg.save();
    // 9.xml holds a root element the registry does not load as an entry, so after loading only the
    // group is counted.
    Files.write(new File(_tmp.getRoot(), "9.xml").toPath(), "<notes/>".getBytes());
    reg.load();
    assertEquals(1, reg.numberOfEntries());
  }
}
