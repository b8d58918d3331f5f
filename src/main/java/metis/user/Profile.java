package metis.user;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * A user's profile.
 *
 */
public class Profile {

  private SortedMap _entries;
  /**
   * Shared by every profile: the set of defined item names, kept sorted. Changing it affects all
   * users at once.
   */
  private static SortedSet _itemNames = new TreeSet();

  /**
   * Constructs an empty profile.
   */
  public Profile() {
    _entries = new TreeMap();

    // Seeds each defined item with null so that createElement writes every item even before it is
    // set.
    Iterator i = getItemNames();

    while (i.hasNext()) {
      set((String) i.next(), null);
    }
  }

  /**
   * Adds an item with the given name to the profile definition.
   *
   * @param pItem a <code>String</code>.
   */
  public static void addItem(String pItem) {
    // Existing profiles have no map entry for the new item, but they still write it, because
    // createElement walks the definition and get returns null.
    _itemNames.add(pItem);
  }

  /**
   * Gets an iterator over the names of the profile items.
   *
   * @return an <code>Iterator</code> of <code>String</code> values.
   */
  public static Iterator getItemNames() {
    return _itemNames.iterator();
  }

  /**
   * Determines whether the profile definition has the given item.
   *
   * @param pItem a <code>String</code> item.
   *
   * @return a <code>boolean</code> value.
   */
  public static boolean hasItem(String pItem) {
    return _itemNames.contains(pItem);
  }

  /**
   * Loads the profile definition from the given document.
   *
   * @param pDoc a <code>Document</code> containing a profile definition.
   */
  public static void load(Document pDoc) {
    Element root = pDoc.getRootElement();
    Iterator i = root.getChildren().iterator();

    while (i.hasNext()) {
      Element item = (Element) i.next();

      // Adds to the current definition; items already defined are kept.
      addItem(item.getText());
    }
  }

  /**
   * Gets the number of named profile elements.
   *
   * @return an <code>int</code> size.
   */
  public static int numberOfItems() {
    return _itemNames.size();
  }

  /**
   * Removes the named element from the profile definition.
   *
   * @param pItem a <code>String</code> item name.
   */
  public static void removeItem(String pItem) {
    _itemNames.remove(pItem);
  }

  /**
   * Saves the profile definition to a file in the given directory.
   *
   * @param pDir a <code>File</code> directory for storing the
   * definition.
   *
   * @throws IOException if an I/O error occurs while saving
   * the profile.
   */
  public static void save(File pDir)
    throws IOException {

    Element root = new Element("profile");
    Document doc = new Document(root);
    Iterator i = getItemNames();
    Element item;

    while (i.hasNext()) {
      item = new Element("item");
      item.addContent((String) i.next());
      root.addContent(item);
    }

    XMLOutputter out = new XMLOutputter("  ", true);

    out.setLineSeparator(System.getProperty("line.separator"));

    // Always named profile.xml, the one file that Registry.load skips when reading entries.
    File f = new File(pDir, "profile.xml");
    Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));

    try {
      out.output(doc, w);
    }
    finally {
      w.close();
    }
  }

  /**
   * Creates an object representation of this profile.
   *
   * @return an XML <code>Element</code>.
   */
  public Element createElement() {
    Element profile = new Element("profile");
    Iterator i = getItemNames();
    Element item;
    String value, itemName;

    // Walks the definition, not the stored entries, so values set for undefined items are never
    // written.
    while (i.hasNext()) {
      itemName = (String) i.next();
      item = new Element("item");
      item.setAttribute("name", itemName);
      value = get(itemName);
      if (value != null) {
	// A null value gives an empty item element.
	item.addContent(value);
      }
      profile.addContent(item);
    }

    return profile;
  }

  /**
   * Gets the profile value associated with the given item
   * name.
   *
   * @param pItem a <code>String</code> item name.
   *
   * @return a <code>String</code> item value.
   */
  public String get(String pItem) {
    return (String) _entries.get(pItem);
  }

  /**
   * Loads the given object representation of a profile.
   *
   * @param pElement an XML <code>Element</code>.
   */
  public void load(Element pElement) {
    Iterator i = pElement.getChildren().iterator();
    Element item;
    String name, value;

    while (i.hasNext()) {
      item = (Element) i.next();
      // Each item needs a "name" attribute. Blank or whitespace-only text is stored as null,
      // matching what createElement writes for null.
      name = item.getAttribute("name").getValue();
      value = item.getText();
      if (value == null || value.trim().equals("")) {
	set(name, null);
      }
      else {
      set(name, value);
      }
    }
  }

  /**
   * Sets the value of a named profile item.
   *
   * @param pItem a <code>String</code> item name.
   * @param pValue a <code>String</code> item value.
   */

  public void set(String pItem, String pValue) {
    // Any name is accepted, whether or not it is defined.
    _entries.put(pItem, pValue);
  }
}
