package metis.user;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import metis.util.Id;

import org.jdom.Element;

/**
 * A set of registry identification numbers.
 *
 */
public class IdSet {

  private SortedSet _ids;

  /**
   * Constructs an empty set.
   */
  public IdSet() {
    _ids = new TreeSet();
  }

  /**
   * Adds the given id to this set.
   *
   * @param pId an <code>Id</code> value.
   */
  public void add(Id pId) {
    _ids.add(pId);
  }

  /**
   * Determines whether this set contains the given id.
   *
   * @param pId an <code>Id</code> value.
   *
   * @return a <code>boolean</code> value.
   */
  public boolean contains(Id pId) {
    return _ids.contains(pId);
  }

  /**
   * Creates an object representation of this set: an element of
   * the given name with one <code>id</code> child per id.
   *
   * @param pName a <code>String</code> element name.
   *
   * @return an XML <code>Element</code>.
   */
  public Element createElement(String pName) {
    Element root = new Element(pName);
    Iterator i = getIds();

    while (i.hasNext()) {
      Element id = new Element("id");
      id.addContent("" + ((Id) i.next()).intValue());
      root.addContent(id);
    }

    return root;
  }

  /**
   * Gets an iterator over the ids of this set.
   *
   * @return an <code>Iterator</code> of <code>Id</code> values.
   */
  public Iterator getIds() {
    return _ids.iterator();
  }

  /**
   * Loads the ids from the given <code>id</code> elements.
   *
   * @param pIds a <code>List</code> of XML <code>Element</code>s.
   */
  public void load(List pIds) {
    _ids.clear();

    Iterator i = pIds.iterator();

    while (i.hasNext()) {
      Element id = (Element) i.next();
      add(Id.valueOf(Integer.parseInt(id.getTextTrim())));
    }
  }

  /**
   * Gets the size of this set.
   *
   * @return an <code>int</code> value.
   */
  public int numberOfIds() {
    return _ids.size();
  }

  /**
   * Removes the given id from this set.
   *
   * @param pId an <code>Id</code> value.
   */
  public void remove(Id pId) {
    _ids.remove(pId);
  }
}
