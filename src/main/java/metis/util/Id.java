package metis.util;

import java.util.HashMap;
import java.util.Map;

/**
 * An immutable identifier.  There is one instance per number, so
 * identifiers may be compared with <code>==</code>.
 */
public final class Id implements Comparable {
  /**
   * The instances made so far, by number.
   */
  private static Map _instances = new HashMap();

  /**
   * The id of what has no id yet.
   */
  public static final Id NULL_ID = valueOf(-1);

  /**
   * The number of the id.
   */
  private final int _value;

  /**
   * Creates an id; use valueOf to get one.
   *
   * @param value The number of the id.
   */
  private Id(int value) {
    _value = value;
  }

  /**
   * Returns the id with the given number.
   *
   * @param value The number of the id.
   * @return The one id with that number.
   */
  public static synchronized Id valueOf(int value) {
    Integer key = Integer.valueOf(value);
    Id id = (Id) _instances.get(key);
    if (id == null) {
      id = new Id(value);
      _instances.put(key, id);
    }
    return id;
  }

  /**
   * Returns the number of the id.
   */
  public int intValue() {
    return _value;
  }

  /**
   * Returns the number of the id as an Integer.
   */
  public Integer integerValue() {
    return Integer.valueOf(_value);
  }

  public int compareTo(Object o) {
    return Integer.compare(_value, ((Id) o)._value);
  }

  public boolean equals(Object o) {
    return (o instanceof Id) && ((Id) o)._value == _value;
  }

  public int hashCode() {
    return _value;
  }

  public String toString() {
    return String.valueOf(_value);
  }
}
