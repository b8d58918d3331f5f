/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

import java.io.Serializable;

/**
 * The value of an attribute of a notification.
 */
public class AttributeValue implements Serializable {
  private String _value;

  public AttributeValue(String value) {
    _value = value;
  }

  public String stringValue() {
    return _value;
  }

  public String toString() {
    return _value;
  }
}
