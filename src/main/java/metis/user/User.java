package metis.user;

import org.jdom.Element;

/**
 * An abstraction of a registry user.
 *
 */
public class User
  extends Entry {

  private Profile _profile;

  /**
   * Constructs a user with an empty profile.
   */
  public User() {
    // The new profile already holds every defined item, each set to null.
    _profile = new Profile();
  }

  /**
   * Creates a user object representation.
   *
   * @return an XML <code>Element</code>.
   */
  public Element createElement() {
    Element root = super.createElement();
    Element profile = _profile.createElement();

    root.addContent(profile);

    return root;
  }

  /**
   * Gets the value of the named profile item.
   *
   * @param pItem a <code>String</code> name.
   *
   * @return a <code>String</code> value.
   */
  public String get(String pItem) {
    return _profile.get(pItem);
  }

  /**
   * Gets the profile for this user.
   *
   * @return a <code>Profile</code>.
   */
  public Profile getProfile() {
    return _profile;
  }

  /**
   * Loads a user object representation.
   *
   * @param pElement an XML <code>Element</code>.
   */
  public void load(Element pElement) {
    super.load(pElement);

    Element child = pElement.getChild("profile");

    // A missing profile element loads nothing, leaving the seeded nulls in place.
    if (child == null) {
      child = new Element("profile");
    }

    _profile.load(child);
  }

  /**
   * Sets the value of a named profile item.
   *
   * @param pItem a <code>String</code> item name.
   * @param pValue a <code>String</code> item value.
   */
  public void set(String pItem, String pValue) {
    // Changes only the profile. The Registry's email and login indexes don't follow;
    // Registry.changeUserEmail and changeUserLogin update both.
    _profile.set(pItem, pValue);
  }

}
