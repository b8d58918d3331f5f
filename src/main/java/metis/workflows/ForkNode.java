/*
 * Defines a workflow node whose children are branch nodes and whose fork type is one of and, or or
 * xor, with "and" as the default. The type is written as a forkType element after the base id and
 * read back through setType.
 */
package metis.workflows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.util.Id;

import org.jdom.Element;

public class ForkNode extends Node {
  private String _type;
  /**
   * Shared by all instances and filled with "Branch" by the first constructor call.
   */
  private static List _allowableTypes;

  public ForkNode() {
    this(null);
  }
 
  public ForkNode(Node parent) {
    this(parent, Id.NULL_ID);
  }

  public ForkNode(Node parent, Id id) {
    this(parent, id, new LinkedList());
  }

  public ForkNode(Node parent, Id id, List children) {
    this(parent, id, children, "and");
  }

  public ForkNode(Node parent, Id id, List children, String type) {
    super(parent, id, children);
    _type = type;
    if (_allowableTypes == null) {
      _allowableTypes = new LinkedList();
      _allowableTypes.add("Branch");
    }
  }

  public void addChild(Node child) {
    // Other node types are dropped without error; the inherited addChild(int, Node) does no such
    // check.
    if (child instanceof BranchNode) {
      super.addChild(child);
    }
  }

  public boolean allowsEvents() {
    return false;
  }

  public Node createDetachedCopy() {
    // Keeps the fork type but has no parent, id or children.
    return new ForkNode(null, Id.NULL_ID, null, _type);
  }

  public Element createElement() {
    Element e = super.createElement();
    Element forkType = new Element("forkType");
    forkType.addContent(_type);
    e.addContent(forkType);
    return e;
  }

  public Iterator getAllowableStructureTypes() {
    return _allowableTypes.iterator();
  }

  public String getHtmlDescription(String workflow_key) {
    return "<P>Fork Node, Id: " + getId() + "<BR>\n" + "Fork Type: " +
      getType() + "</P>\n";
  }

  public String getName() {
    return "fork [" + getType() + "]";
  }

  public String getType() {
    return _type;
  }

  public void init(Element kid) {
    super.init(kid);
    Element child = kid.getChild("forkType");
    setType(child.getText());
  }

  public void setType(String type) {
    // Any other value is ignored and the previous type kept: init on a new node with text "AND"
    // leaves "and". A null type throws NullPointerException.
    if (type.equals("and") || type.equals("or") || type.equals("xor")) {
      _type = type;
    }
  }

  public String toString() {
    return super.toString() + ": forkType=" + getType();
  }
}
