package metis.user;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import metis.util.Id;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * An abstraction of a record in a registry.
 *
 */
public class Entry
  implements Comparable {

  private String _name;
  /**
   * An entry's identity is its Id alone: equals, hashCode and compareTo all ignore the name.
   */
  private Id _id;

  /**
   * Constructs an empty registry entry.
   */
  public Entry() {
    // Starts as the shared NULL_ID instance, which Registry.add detects by identity and replaces
    // with a fresh id.
    setId(Id.NULL_ID);
  }

  /**
   * Determines whether this entry is greater than, equal to,
   * or less than the given entry.  Comparison is based on
   * the identification numbers of the entries.
   *
   * @param pObject an <code>Object</code> to be compared.
   *
   * @return an <code>int</code> value.
   */
  public int compareTo(Object pObject) {
    if (pObject == this) {
      return 0;
    }

    // A non-Entry argument throws ClassCastException.
    Entry e = (Entry) pObject;

    return getId().compareTo(e.getId());
  }

  /**
   * Creates an object representation of this entry
   * for storage.
   *
   * @return an XML <code>Element</code>.
   */
  protected Element createElement() {
    // The element tag is the simple class name, e.g. "User". Registry.load turns it back into
    // "metis.user.User" by reflection, so renaming or moving a subclass breaks loading of existing
    // files.
    String cname = getClass().getName();
    int index = cname.lastIndexOf(".");

    if (index != -1) {
      cname = cname.substring(index + 1);
    }

    Element e = new Element(cname);
    Element name = new Element("name");
    name.addContent(getName());

    Element id = new Element("id");
    // Stored as decimal text, which load parses back with Integer.parseInt.
    id.addContent("" + getId().intValue());

    e.addContent(name);
    e.addContent(id);

    return e;
  }

  /**
   * Determines whether the given entry matches this one.
   *
   * @param pObject an <code>Object</code>.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean equals(Object pObject) {
    if (pObject == this) {
      return true;
    }

    if (!(pObject instanceof Entry)) {
      return false;
    }

    Entry e = (Entry) pObject;

    return e.getId().equals(getId());
  }

  /**
   * Gets the name of this entry.
   *
   * @return a <code>String</code>.
   */
  public String getName() {
    return _name;
  }

  /**
   * Gets the identification number of this entry.
   *
   * @return an <code>Id</code> value.
   */
  public Id getId() {
    return _id;
  }

  /**
   * Gets a hash code for this entry.
   *
   * @return an <code>int</code> value.
   */
  public int hashCode() {
    return getId().hashCode();
  }

  /**
   * Loads the given object representation of an entry.
   *
   * @param pElement an XML <code>Element</code>.
   */
  public void load(Element pElement) {
    // Both "name" and "id" children are required. A missing one throws NullPointerException, and a
    // non-numeric id throws NumberFormatException.
    Element name = pElement.getChild("name");

    setName(name.getText());

    Element id = pElement.getChild("id");

    setId(Id.valueOf(Integer.parseInt(id.getText())));
  }

  /**
   * Saves this entry to the given file.
   *
   * @param pFile an XML <code>File</code> for saving the entry.
   *
   * @throws IOException if a stream error occurs during the save.
   */
  public void save(File pFile)
    throws IOException {

    Element root = createElement();
    Document doc = new Document(root);
    // Two-space indent with newlines. The file is written as UTF-8 with the platform line
    // separator.
    XMLOutputter out = new XMLOutputter("  ", true);

    out.setLineSeparator(System.getProperty("line.separator"));

    Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(pFile), "UTF-8"));

    try {
      out.output(doc, w);
    }
    finally {
      // Closing in finally releases the file even when output fails.
      w.close();
    }
  }

  /**
   * Sets the id of this entry.
   *
   * @param pId an <code>Id</code> value.
   */
  public void setId(Id pId) {
    _id = pId;
  }

  /**
   * Sets the name of this entry.
   *
   * @param pName a <code>String</code> name.
   */
  public void setName(String pName) {
    _name = pName;
  }
}
