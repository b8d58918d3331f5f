package metis.user;

import metis.util.Id;

import org.jdom.Element;

/**
 * An abstraction of a registry role.
 *
 */
public class Role
  extends Entry {

  /**
   * Id of the bound entry, or null when the role is unbound.
   */
  private Id _player;

  /**
   * Constructs a role with no entry binding.
   */
  public Role() {
    _player = null;
  }

  /**
   * Binds the given entry to this role.
   *
   * @param pPlayer an <code>Entry</code> that can bind to a role.
   */
  public void bind(Entry pPlayer) {
    // A role can't be bound to another role; passing null or a Role clears the binding.
    if (pPlayer != null && !(pPlayer instanceof Role)) {
      _player = pPlayer.getId();
    }
    else {
      _player = null;
    }
  }

  /**
   * Creates a role object representation.
   *
   * @return an XML <code>Element</code>.
   */
  public Element createElement() {
    Element root = super.createElement();
    Element player = new Element("player");

    // An unbound role still writes an empty player element.
    if (_player != null) {
      player.addContent("" + _player.intValue());
    }

    root.addContent(player);

    return root;
  }

  /**
   * Gets the identification number of the entry bound to this role.
   *
   * @return an <code>Id</code>, or <code>null</code> if the role
   * isn't bound to an entry.
   */
  public Id getBinding() {
    return _player;
  }

  /**
   * Determines whether this role is bound to an entry.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean isBound() {
    return _player != null;
  }

  /**
   * Loads a role object representation.
   *
   * @param pElement an XML <code>Element</code>.
   */
  public void load(Element pElement) {
    super.load(pElement);

    Element child = pElement.getChild("player");

    // A file without a player element loads as unbound.
    if (child == null) {
      child = new Element("player");
    }

    String entryId = child.getText();

    // Blank text leaves the current binding as it is.
    if (entryId != null && !entryId.trim().equals("")) {
      _player = Id.valueOf(Integer.parseInt(entryId));
    }
  }
}
