/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A set of constraints on the attributes of a notification.  A
 * notification matches when it satisfies every constraint.
 */
public class Filter implements Serializable {
  /**
   * The operator of an equality constraint, the only one there is.
   */
  public static final short EQ = 1;

  private List _constraints = new ArrayList();

  public void addConstraint(String name, short op, String value) {
    if (op != EQ) {
      throw new IllegalArgumentException("unknown operator " + op);
    }
    _constraints.add(new String[] { name, value });
  }

  public boolean matches(Notification n) {
    Iterator itr = _constraints.iterator();
    while (itr.hasNext()) {
      String[] c = (String[]) itr.next();
      AttributeValue value = n.getAttribute(c[0]);
      if (value == null || !Objects.equals(c[1], value.stringValue())) {
        return false;
      }
    }
    return true;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer("{");
    Iterator itr = _constraints.iterator();
    while (itr.hasNext()) {
      String[] c = (String[]) itr.next();
      buffer.append(c[0]).append("=").append(c[1]);
      if (itr.hasNext()) {
        buffer.append(" ");
      }
    }
    return buffer.append("}").toString();
  }
}
