package metis.user;

import java.util.Iterator;

import metis.util.Id;

import org.jdom.Element;

/**
 * An abstraction of a group of users and roles.
 *
 */
public class Group
  extends Entry {

  /**
   * Members are held by Id, not by object, so they must be resolved through the Registry.
   */
  private IdSet _roles;
  private IdSet _users;

  /**
   * Constructs a group with no users or roles.
   */
  public Group() {
    _roles = new IdSet();
    _users = new IdSet();
  }

  /**
   * Adds the given role to this group.
   *
   * @param pId an <code>Id</code> value.
   */
  public void addRole(Id pId) {
    _roles.add(pId);
  }

  /**
   * Adds the given user to this group.
   *
   * @param pId an <code>Id</code> value.
   */
  public void addUser(Id pId) {
    _users.add(pId);
  }

  /**
   * Determines whether this group contains the given role.
   *
   * @param pId an <code>Id</code> value.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean containsRole(Id pId) {
    return _roles.contains(pId);
  }

  /**
   * Determines whether this group contains the given user.
   *
   * @param pId an <code>Id</code> value.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean containsUser(Id pId) {
    return _users.contains(pId);
  }

  /**
   * Creates a group object representation.
   *
   * @return an XML <code>Element</code>.
   */
  public Element createElement() {
    // Users and roles follow the name and id elements. load finds them by tag name, so their order
    // in the file doesn't matter.
    Element root = super.createElement();
    Element users = _users.createElement("users");
    Element roles = _roles.createElement("roles");

    root.addContent(users);
    root.addContent(roles);

    return root;
  }

  /**
   * Gets an iterator over roles contained by this group.
   *
   * @return an <code>Iterator</code>.
   */
  public Iterator getRoles() {
    return _roles.getIds();
  }

  /**
   * Gets an iterator over users contained by this group.
   *
   * @return an <code>Iterator</code>.
   */
  public Iterator getUsers() {
    return _users.getIds();
  }

  /**
   * Loads the given group object representation.
   *
   * @param pElement an XML <code>Element</code>.
   */
  public void load(Element pElement) {
    super.load(pElement);

    // Both "users" and "roles" children are required; a file lacking either fails here with
    // NullPointerException.
    Element users = pElement.getChild("users");

    // Only "id" children are read; other children are ignored.
    _users.load(users.getChildren("id"));

    Element roles = pElement.getChild("roles");

    _roles.load(roles.getChildren("id"));
  }

  /**
   * Gets the size of the role collection.
   *
   * @return a <code>int</code> value.
   */
  public int numberOfRoles() {
    return _roles.numberOfIds();
  }

  /**
   * Gets the size of the user collection.
   *
   * @return a <code>int</code> value.
   */
  public int numberOfUsers() {
    return _users.numberOfIds();
  }

  /**
   * Removes the given role from this group.
   *
   * @param pId an <code>Id</code> value.
   */
  public void removeRole(Id pId) {
    _roles.remove(pId);
  }

  /**
   * Removes the given user from this group.
   *
   * @param pId an <code>Id</code> value.
   */
  public void removeUser(Id pId) {
    _users.remove(pId);
  }
}
