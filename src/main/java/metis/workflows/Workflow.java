/*
 * Defines the top-level workflow node, which holds a name and a workflow id separate from its node
 * id. Its child structure types are Fork, Loop and Sequence, and it does not allow events directly
 * below it. createElement adds name and workflowId elements after the base id element, and init
 * reads those same elements back.
 */
package metis.workflows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.util.Id;

import org.jdom.Element;

/**
 * Class that represents the workflow.
 */
public class Workflow extends Node {

  /**
   * The name of the workflow.
   */
  private String _name;

  /**
   * The ID of the workflow.
   */
  private Id _wId;

  /**
   * The allowable structure types in the workflow.
   */
  private static List _allowableTypes;
  public Workflow() {
    this(null);
  }

  public Workflow(Node parent) {
    // Node id starts at 0 while the workflow id defaults to NULL_ID, which Repository.add replaces
    // with the next free workflow id.
    this(parent, Id.valueOf(0));
  }

  public Workflow(Node parent, Id id) {
    this(parent, id, new LinkedList());
  }

  public Workflow(Node parent, Id id, List children) {
    // Placeholder name used until setName or init supplies one.
    this(parent, id, children, "<undefined>");
  }

  public Workflow(Node parent, Id id, List children, String name) {
    this(parent, id, children, name, Id.NULL_ID);
  }

  public Workflow(Node parent, Id id, List children, String name, Id wId) {
    super(parent, id, children);
    _name = name;
    _wId = wId;

    if (_allowableTypes == null) {
      _allowableTypes = new LinkedList();
      _allowableTypes.add("Fork");
      _allowableTypes.add("Loop");
      _allowableTypes.add("Sequence");
    }
  }

  public boolean allowsEvents() {
    return false;
  }

  public Node createDetachedCopy() {
    // Copy keeps the name but gets NULL_ID, so adding it to a Repository assigns a new workflow
    // id; the children list is null until Node.copy sets it.
    return new Workflow(null, Id.valueOf(0), null, _name, Id.NULL_ID);
  }

  public Element createElement() {
    Element e = super.createElement();
    Element name = new Element("name");
    name.addContent(_name);
    Element id = new Element("workflowId");
    id.addContent("" + getWorkflowId().intValue());
    e.addContent(name);
    e.addContent(id);
    return e;
  }

  public Iterator getAllowableStructureTypes() {
    return _allowableTypes.iterator();
  }

  public String getHtmlDescription(String workflow_key) {
    return "<P>Workflow: " + getName() + "<BR>\n" + "Workflow Id: " +
      getWorkflowId() + "</P>\n";
  }

  public String getName() {
    return _name;
  }

  public Id getWorkflowId() {
    return _wId;
  }

  public void init(Element kid) {
    super.init(kid);
    Element child = kid.getChild("name");
    setName(child.getText());
    child = kid.getChild("workflowId");
    // Throws NumberFormatException if the workflowId text is not an integer.
    int num = Integer.parseInt(child.getText());
    setWorkflowId(Id.valueOf(num));
  }

  public void setName(String name) {
    _name = name;
  }

  public void setWorkflowId(Id id) {
    _wId = id;
  }

}
