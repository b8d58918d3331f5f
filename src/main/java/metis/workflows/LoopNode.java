/*
 * Defines a loop node that allows events in its children and offers Fork, Loop and Sequence as
 * child structure types.
 */
package metis.workflows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoopNode extends Node {
  private static List _allowableTypes;
  public LoopNode() {
    // The first instance builds the type list, and every later instance shares it.
    if (_allowableTypes == null) {
      _allowableTypes = new LinkedList();
      _allowableTypes.add("Fork");
      _allowableTypes.add("Loop");
      _allowableTypes.add("Sequence");
    }
  }

  public boolean allowsEvents() {
    return true;
  }

  public Iterator getAllowableStructureTypes() {
    return _allowableTypes.iterator();
  }

  public String getHtmlDescription(String workflow_key) {
    return "<P>Loop Node, Id: " + getId() + "</P>\n";
  }

  public String getName() {
    return "loop";
  }

  public Node createDetachedCopy() {
    // Copy has no children; Node.copy attaches copied children afterwards.
    return new LoopNode();
  }
}
