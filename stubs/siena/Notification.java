/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event: a set of named attributes.
 */
public class Notification implements Serializable {
  private Map _attributes = new LinkedHashMap();

  public void putAttribute(String name, String value) {
    _attributes.put(name, new AttributeValue(value));
  }

  /**
   * Returns the value of the named attribute, or null when the
   * notification has no such attribute.
   */
  public AttributeValue getAttribute(String name) {
    return (AttributeValue) _attributes.get(name);
  }

  public Iterator attributeNamesIterator() {
    return _attributes.keySet().iterator();
  }

  public String toString() {
    return _attributes.toString();
  }
}
