package metis.user;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import metis.util.Id;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * A user registry.
 *
 */
public class Registry {

  /**
   * _entries holds every entry by Id; the other maps are indexes by type, name, email and login.
   * Each index keeps the first entry added under a key.
   */
  private SortedMap _entries;
  private SortedMap _users;
  private SortedMap _usersByEmail;
  private SortedMap _usersByName;
  private SortedMap _usersByLogin;
  private SortedMap _groups;
  private SortedMap _groupsByName;
  private SortedMap _roles;
  private SortedMap _rolesByName;
  /**
   * The next id to hand out; load raises it past the highest id it finds.
   */
  private int _nextId;
  private File _directory;

  /**
   * Holds one registry per directory, keyed by File. File equality compares path strings, so two
   * spellings of the same directory give separate registries.
   */
  private static Map _repositories = new HashMap();

  /**
   * Constructs a registry backed by the given directory.
   *
   * @param pDirectory a directory <code>File</code> for storing
   * registry data.
   */
  private Registry(File pDirectory) {
    _entries = new TreeMap();
    _users = new TreeMap();
    _usersByEmail = new TreeMap();
    _usersByName = new TreeMap();
    _usersByLogin = new TreeMap();
    _groups = new TreeMap();
    _groupsByName = new TreeMap();
    _roles = new TreeMap();
    _rolesByName = new TreeMap();
    _nextId = 0;
    _directory = pDirectory;
  }

  /**
   * Gets a registry associated with a particular directory, or
   * instantiates a registry if no such association exists.
   *
   * @param pDirectory a <code>String</code> directory path for
   * storing user registry data.
   *
   * @return a <code>Registry</code> instance associated with the
   * given directory, <code>null</code> if the path isn't a directory.
   */
  public static Registry getInstance(String pDirectory) {
    if (pDirectory == null) {
      throw new IllegalArgumentException("Registry.getInstance: "+
                                         "directory cannot be null");
    }

    return getInstance(new File(pDirectory));
  }

  /**
   * Gets a registry associated with a particular directory, or
   * instantiates a registry if no such association exists.
   *
   * @param pDirectory a <code>File</code> directory path for
   * storing user registry data.
   *
   * @return a <code>Registry</code> instance associated with the
   * given directory, <code>null</code> if the path isn't a directory.
   */
  public static Registry getInstance(File pDirectory) {
    if (pDirectory == null) {
      throw new IllegalArgumentException("Registry.getInstance: "+
                                         "directory cannot be null");
    }

    // A path that isn't a directory returns null and is not cached.
    if (pDirectory.isDirectory()) {
      if (_repositories.containsKey(pDirectory)) {
	return (Registry) _repositories.get(pDirectory);
      }

      Registry repo = new Registry(pDirectory);
      
      _repositories.put(pDirectory, repo);
    
      return repo;
    }
    else {
      return null;
    }
  }

  /**
   * Adds an entry to the registry.
   *
   * @param pEntry an <code>Entry</code> to add.
   */
  public void add(Entry pEntry) {
    Id id = pEntry.getId();
    String name = pEntry.getName();

    // Assign an id to this new entry, if necessary

    if (id == Id.NULL_ID) {
      // Only the shared NULL_ID instance triggers assignment; ids are handed out as 0, 1, 2 and so
      // on.
      pEntry.setId(Id.valueOf(_nextId++));
      id = pEntry.getId();
    }

    // Existing keys are never overwritten. Re-adding an entry, or adding a second one with a name
    // already in use, leaves the first mapping in place.
    if (!_entries.containsKey(id)) {
      _entries.put(id, pEntry);
    }

    // Map the entry by id and name

    if (pEntry instanceof Group) {
      if (!_groups.containsKey(id)) {
	_groups.put(id, pEntry);
      }
      if (!_groupsByName.containsKey(name)) {
	_groupsByName.put(name, pEntry);
      }
    }
    else if (pEntry instanceof Role) {
      if (!_roles.containsKey(id)) {
	_roles.put(id, pEntry);
      }
      if (!_rolesByName.containsKey(name)) {
	_rolesByName.put(name, pEntry);
      }
    }
    else if (pEntry instanceof User) {
      User u = (User) pEntry;
      Profile p = u.getProfile();
      // Users without an email or login are left out of those indexes.
      String email = p.get("email");
      String login = p.get("login");

      if (!_users.containsKey(id)) {
	_users.put(id, u);
      }
      if (!_usersByName.containsKey(name)) {
	_usersByName.put(name, u);
      }
      if (email != null && !_usersByEmail.containsKey(email)) {
	_usersByEmail.put(email, u);
      }
      if (login != null && !_usersByLogin.containsKey(login)) {
	_usersByLogin.put(login, u);
      }
    }
  }

  /**
   * Changes the name of the given group to that
   * provided.  If no group has the given name, then
   * the name is changed and this method returns
   * <code>true</code>; otherwise, it returns
   * <code>false</code>.
   *
   * @param pGroup a <code>Group</code>.
   * @param pName a <code>String</code>.
   *
   * @return a <code>boolean</code>.
   */
  public boolean changeGroupName(Group pGroup, String pName) {
    // The new name must be non-null and not held by any group; when this returns false nothing
    // changes.
    if (pName != null && !_groupsByName.containsKey(pName)) {
      // Remove old name

      Object name = pGroup.getName();

      if (name != null) {
	// The old name leaves the index before the group is indexed under the new one; the id maps are
	// untouched.
	_groupsByName.remove(name);
      }

      // Add new name

      pGroup.setName(pName);
      _groupsByName.put(pName, pGroup);

      // Indicate success

      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Changes the name of the given role to that
   * provided.  If no role has the given name, then
   * the name is changed and this method returns
   * <code>true</code>; otherwise, it returns
   * <code>false</code>.
   *
   * @param pRole a <code>Role</code>.
   * @param pName a <code>String</code>.
   *
   * @return a <code>boolean</code>.
   */
  public boolean changeRoleName(Role pRole, String pName) {
    // The new name must be non-null and unused among roles; on false nothing changes.
    if (pName != null && !_rolesByName.containsKey(pName)) {
      // Remove old name

      Object name = pRole.getName();

      if (name != null) {
	_rolesByName.remove(name);
      }

      // Add new name

      pRole.setName(pName);
      _rolesByName.put(pName, pRole);

      // Indicate success

      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Changes the name of the given user to that
   * provided.  If no user has the given name, then
   * the name is changed and this method returns
   * <code>true</code>; otherwise, it returns
   * <code>false</code>.
   *
   * @param pUser a <code>User</code>.
   * @param pName a <code>String</code>.
   *
   * @return a <code>boolean</code>.
   */
  public boolean changeUserName(User pUser, String pName) {
    // The new name must be non-null and unused among users; on false nothing changes.
    if (pName != null && !_usersByName.containsKey(pName)) {
      // Remove old name

      Object name = pUser.getName();

      if (name != null) {
	_usersByName.remove(name);
      }

      // Add new name

      pUser.setName(pName);
      _usersByName.put(pName, pUser);

      // Indicate success

      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Changes the email address of the given user to that
   * provided.  If no user has the given address, then
   * the address is changed and this method returns
   * <code>true</code>; otherwise, it returns
   * <code>false</code>.
   *
   * @param pUser a <code>User</code>.
   * @param pEmail a <code>String</code>.
   *
   * @return a <code>boolean</code>.
   */
  public boolean changeUserEmail(User pUser, String pEmail) {
    // Use this instead of User.set so that the email index follows the profile value.
    if (pEmail != null && !_usersByEmail.containsKey(pEmail)) {
      // Remove old email

      Object email = pUser.get("email");

      if (email != null) {
	_usersByEmail.remove(email);
      }

      // Add new email

      pUser.set("email", pEmail);
      _usersByEmail.put(pEmail, pUser);

      // Indicate success

      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Changes the login name of the given user to that
   * provided.  If no user has the given name, then
   * the name is changed and this method returns
   * <code>true</code>; otherwise, it returns
   * <code>false</code>.
   *
   * @param pUser a <code>User</code>.
   * @param pLogin a <code>String</code>.
   *
   * @return a <code>boolean</code>.
   */
  public boolean changeUserLogin(User pUser, String pLogin) {
    // Use this instead of User.set so that the login index follows the profile value.
    if (pLogin != null && !_usersByLogin.containsKey(pLogin)) {
      // Remove old name

      Object login = pUser.get("login");

      if (login != null) {
	_usersByLogin.remove(login);
      }

      // Add new name

      pUser.set("login", pLogin);
      _usersByLogin.put(pLogin, pUser);

      // Indicate success

      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Gets rid of all entries in this registry.
   */
  private void clear() {
    _entries.clear();
    _users.clear();
    _usersByEmail.clear();
    _usersByLogin.clear();
    _usersByName.clear();
    _groups.clear();
    _groupsByName.clear();
    _roles.clear();
    _rolesByName.clear();
  }

  /**
   * Deletes the file for the given registry entry.
   *
   * @param pEntry an <code>Entry</code>.
   */
  private void deleteEntry(Entry pEntry) {
    File f = new File(_directory,
                      "" + pEntry.getId().intValue() + ".xml");

    if (f.exists() && f.isFile()) {
      // Only a regular file named after the id is removed, and the result of delete is not
      // checked.
      f.delete();
    }
  }

  /**
   * Determines whether an entry with the given id exists
   * in this registry.
   *
   * @param pId an <code>Id</code> value.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean exists(Id pId) {
    return _entries.containsKey(pId);
  }

  /**
   * Gets the entry with the given id.
   *
   * @param pId an <code>Id</code> value.
   *
   * @return an <code>Entry</code>, <code>null</code>
   * if no such entry exists.
   */
  public Entry get(Id pId) {
    return (Entry) _entries.get(pId);
  }

  /**
   * Gets an iterator over the entries in this registry.
   *
   * @return an <code>Iterator</code>.
   */
  public Iterator getEntries() {
    return _entries.values().iterator();
  }

  /**
   * Gets the group with the given identification number.
   *
   * @param pId <code>Id</code> value.
   *
   * @return a <code>Group</code>, or <code>null</code> if
   * no such group exists.
   */
  public Group getGroup(Id pId) {
    return (Group) _groups.get(pId);
  }

  /**
   * Gets the group with the given name.
   *
   * @param pName a <code>String</code> group name.
   *
   * @return a <code>Group</code>, or <code>null</code> if
   * no such group exists.
   */
  public Group getGroup(String pName) {
    return (Group) _groupsByName.get(pName);
  }

  /**
   * Gets the collection of groups.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getGroups() {
    return _groups.values().iterator();
  }

  /**
   * Gets the ids of the groups.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getGroupIds() {
    return _groups.keySet().iterator();
  }

  /**
   * Gets the names of the groups.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getGroupNames() {
    return _groupsByName.keySet().iterator();
  }

  /**
   * Gets the role with the given identification number.
   *
   * @param pId <code>Id</code> value.
   *
   * @return a <code>Role</code>, or <code>null</code> if
   * no such role exists.
   */
  public Role getRole(Id pId) {
    return (Role) _roles.get(pId);
  }

  /**
   * Gets the role with the given name.
   *
   * @param pName a <code>String</code> role name.
   *
   * @return a <code>Role</code>, or <code>null</code> if
   * no such role exists.
   */
  public Role getRole(String pName) {
    return (Role) _rolesByName.get(pName);
  }

  /**
   * Gets the collection of roles.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getRoles() {
    return _roles.values().iterator();
  }

  /**
   * Gets the ids of the roles.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getRoleIds() {
    return _roles.keySet().iterator();
  }

  /**
   * Gets the names of the roles.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getRoleNames() {
    return _rolesByName.keySet().iterator();
  }

  /**
   * Gets the user with the given id.
   *
   * @param pId a <code>Id</code>.
   *
   * @return the <code>User</code> with the given id,
   * <code>null</code> if no such user exists.
   */
  public User getUser(Id pId) {
    return (User) _users.get(pId);
  }

  /**
   * Gets the user with the given email address.
   *
   * @param pEmail a <code>String</code> name.
   *
   * @return the <code>User</code> with the given address,
   * <code>null</code> if no such user exists.
   */
  public User getUserByEmail(String pEmail) {
    return (User) _usersByEmail.get(pEmail);
  }

  /**
   * Gets the user with the given login name.
   *
   * @param pLogin a <code>String</code> name.
   *
   * @return the <code>User</code> with the given login name,
   * <code>null</code> if no such user exists.
   */
  public User getUserByLogin(String pLogin) {
    return (User) _usersByLogin.get(pLogin);
  }

  /**
   * Gets the user with the given name.
   *
   * @param pName a <code>String</code> name.
   *
   * @return the <code>User</code> with the given name,
   * <code>null</code> if no such user exists.
   */
  public User getUserByName(String pName) {
    return (User) _usersByName.get(pName);
  }

  /**
   * Gets the collection of users.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getUsers() {
    return _users.values().iterator();
  }

  /**
   * Gets the user emails.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getUserEmails() {
    return _usersByEmail.keySet().iterator();
  }

  /**
   * Gets the ids of the users.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getUserIds() {
    return _users.keySet().iterator();
  }

  /**
   * Gets the user login names.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getUserLogins() {
    return _usersByLogin.keySet().iterator();
  }

  /**
   * Gets the user names.
   *
   * @return a <code>Iterator</code>.
   */
  public Iterator getUserNames() {
    return _usersByName.keySet().iterator();
  }

  /**
   * Returns the id the next unassigned entry will get, without using it up.
   */
  public int getNext() {
    return _nextId;
  }

  /**
   * Loads the registry from files in the directory
   * maintained by this registry.
   */
  public void load() {
    // Rebuilds every map from disk; anything added but not saved is lost.
    SAXBuilder builder = new SAXBuilder();
    Document doc = null;
    File f;

    // Reset entry collections

    clear();

    // Load the profile definition

    f = new File(_directory, "profile.xml");
    try {
      doc = builder.build(f);
    }
    catch(JDOMException ex) {
      ex.printStackTrace();
    }
    // Adds the stored item names to the static profile definition.
    Profile.load(doc);

    // Load the entries

    String[] files = _directory.list();
    Entry entry;
    Class c;
    Element root;
    int num;

    for (int i = 0; i < files.length; i++) {
      // Every other file in the directory is treated as an entry, whatever its name.
      if (!files[i].equals("profile.xml")) {
	f = new File(_directory, files[i]);
	try {
	  doc = builder.build(f);
	}
	catch(JDOMException ex) {
	  ex.printStackTrace();
	  // Files that fail to parse are logged and skipped.
	  continue;
	}
	root = doc.getRootElement();
	try {
	  // The root tag picks the class, so <Group> loads metis.user.Group. Unknown tags are logged
	  // and skipped.
	  c = Class.forName("metis.user." + root.getName());
	  entry = (Entry) c.newInstance();
	}
	catch(Exception e) {
	  e.printStackTrace();
	  continue;
	}
	entry.load(root);
	num = entry.getId().intValue();
        // Example: entries with ids 0 and 3 leave _nextId at 4, so later assignments skip both.
        if (num >= _nextId) {
	  _nextId = num + 1;
	}
	// Indexing happens after load so that the profile's email and login are available.
	add(entry);
      }
    }
  }

  /**
   * Gets the number of entries in this registry.
   *
   * @return an <code>int</code> value.
   */
  public int numberOfEntries() {
    return _entries.size();
  }

  /**
   * Gets the number of groups in this registry.
   *
   * @return an <code>int</code> value.
   */
  public int numberOfGroups() {
    return _groups.size();
  }

  /**
   * Gets the number of roles in this registry.
   *
   * @return an <code>int</code> value.
   */
  public int numberOfRoles() {
    return _roles.size();
  }

  /**
   * Gets the number of users in this registry.
   *
   * @return an <code>int</code> value.
   */
  public int numberOfUsers() {
    return _users.size();
  }

  /**
   * Removes a registry entry.
   *
   * @param pEntry an <code>Entry</code>.
   */
  public void remove(Entry pEntry) {
    Id id = pEntry.getId();
    String name = pEntry.getName();

    _entries.remove(id);
    
    _users.remove(id);
    _groups.remove(id);
    _roles.remove(id);

    // The two-argument remove drops a name only if it maps to this entry, so another entry with
    // the same name keeps its slot.
    _usersByName.remove(name, pEntry);
    _groupsByName.remove(name, pEntry);
    _rolesByName.remove(name, pEntry);

    if (pEntry instanceof User) {
      User u = (User) pEntry;

      if (u.get("email") != null) {
	// Email and login are removed by key, whichever user they map to.
	_usersByEmail.remove(u.get("email"));
      }
      if (u.get("login") != null) {
	_usersByLogin.remove(u.get("login"));
      }
    }

    // Delete the file for this entry

    deleteEntry(pEntry);
  }

  /**
   * Saves the entries maintained by this registry to
   * files in the directory backing this registry.
   */
  public void save() {
    // Save the profile definition

    try {
      // A failure writing profile.xml is logged, and the entries are still saved.
      Profile.save(_directory);
    }
    catch(IOException io) {
      io.printStackTrace();
    }

    // Save entries

    Iterator i = getEntries();
    Entry e;
    File f;

    while (i.hasNext()) {
      e = (Entry) i.next();
      // Each entry is written to <id>.xml, the same name that deleteEntry removes.
      f = new File(_directory,
                   "" + e.getId().intValue() + ".xml");

      try {
        e.save(f);
      }
      catch(IOException io) {
        // A failed entry is logged, and the remaining entries are still written.
        io.printStackTrace();
      }
    }
  }
}
