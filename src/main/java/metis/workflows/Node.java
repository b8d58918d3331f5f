package metis.workflows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.util.Id;
import metis.util.nextNode;

import org.jdom.Element;

/**
 * Abstract class that represents a node in a workflow DAG.
 */
public abstract class Node {
  /**
   * The parent of the node.
   */
  private Node _parent;

  /**
   * The children of the node.
   */
  private List _children;

  /**
   * The id of the node.
   */
  private Id _id;

  /**
   * Protected constructor to be used by the subclasses.
   */
  protected Node() {
    this(null);
  }
 
  /**
   * Creates a new node with the specified parent.
   *
   * @param parent The parent of the node.
   */
  protected Node(Node parent) {
    this(parent, Id.NULL_ID);
  }

  /**
   * Creates a new node with the specified parent.
   *
   * @param parent The parent of the node.
   * @param id  The id of the node.
   */
  protected Node(Node parent, Id id) {
    this(parent, id, new LinkedList());
  }

  /**
   * Creates a new node with the specified parent and children.
   *
   * @param parent The parent of the node.
   * @param id  The id of the node.
   * @param children The children of the node.
   */
  protected Node(Node parent, Id id, List children) {
    // The list is kept as given, not copied; copies pass null and receive their list from
    // setChildren.
    _parent = parent;
    _id = id;
    _children = children;
  }

  /**
   * Adds the specified child to the node.
   *
   * @param child The child to add.
   */
  public void addChild(Node child) {
    _children.add(child);
    child.setParent(this);
    // Compares by reference, so only the NULL_ID instance triggers renumbering, and then every
    // node under the root gets a new id.
    if (child.getId() == Id.NULL_ID) {
      setIds();
    }
  }

  /**
   * Adds the child at the specified place to the node.
   *
   * @param index The index at which the child should be added.
   * @param child The child to add.
   */
  public void addChild(int index, Node child) {
    // The index follows List.add rules; an index beyond the current size throws.
    _children.add(index, child);
    child.setParent(this);
    if (child.getId() == Id.NULL_ID) {
      setIds();
    }
  }

  /**
   * Returns true if the node allows child nodes to have events.
   */
  public abstract boolean allowsEvents();

  /**
   * Creates an Element based on the node.
   *
   * @return An element representation.
   */
  public Element createElement() {
    // Uses the simple class name, e.g. metis.workflows.ForkNode becomes ForkNode;
    // Repository.createChildren prefixes the package again to rebuild it, so the two must match.
    String name = this.getClass().getName();
    int index = name.lastIndexOf(".");
    if (index != -1) {
      name = name.substring(index+1);
    }
    Element e = new Element(name);
    Element id = new Element("id");
    id.addContent("" + getId().intValue());
    e.addContent(id);
    return e;
  }

  /**
   * Makes a deep copy of a node.
   *
   * @param n The node to copy.
   * @return n  The deep copy, including all children.
   */
  public static Node copy(Node n) {
    // The copy has no parent; its children are copied recursively and pointed at the copy before
    // being attached.
    Node copy = n.createDetachedCopy();
    List children = Node.copyChildren(n);
    Iterator kids = children.iterator();
    while (kids.hasNext()) {
      ((Node) kids.next()).setParent(copy);
    }
    copy.setChildren(children);
    return copy;
  }

  /**
   * Returns back an copy of the node without children or a parent.
   *
   * @return n  The detached copy.
   */
  public abstract Node createDetachedCopy();

  /**
   * Makes a deep copy of all the nodes children.
   *
   * @param n The node whose children should be copied.
   * @return kids  The deep copy, including all children.
   */
  protected static List copyChildren(Node n) {
    List new_kids = new LinkedList();
    Iterator kids = n.getChildren();
    while (kids.hasNext()) {
      Node child = (Node) kids.next();
      new_kids.add(Node.copy(child));
    }
    return new_kids;
  }

  /**
   * Returns the node in the hierarchy that has the given Id.
   *
   * @param id  The id to search for.
   * @return  The node with the given id or null.
   */
  public Node findNode(Id id) {
    // Matches ids by reference, not equals; the search is depth first and returns the first match
    // in child order.
    if (id == _id) {
      return this;
    }
    Iterator itr = _children.iterator();
    while (itr.hasNext()) {
      Node n = (Node) itr.next();
      Node child = n.findNode(id);
      if (child != null) {
        return child;
      }
    }
    return null;
  }

  /**
   * Returns a iterator that contains the structure types that are
   * allowed as children of this node.
   *
   * @return itr  An iterator that contains the types of structures
   *              that are allowed as children of this node.
   */
  public abstract Iterator getAllowableStructureTypes();

  /**
   * Return the child at the given index.
   *
   * @param index The index to use when searching for the child.
   * @return The child at that index.
   */
  public Node getChild(int index) {
    return (Node) _children.get(index);
  }

  /**
   * Return an iterator to the children of the node.
   *
   * @return itr  An Iterator to the children of the node.
   */
  public Iterator getChildren() {
    return _children.iterator();
  }

  /**
   * Returns the id of the node.
   *
   * @return id The id of the node.
   */
  public Id getId() {
    return _id;
  }

  /**
   * The name of the type of node.
   */
  public abstract String getName();

  /**
   * Returns the parent of the node.
   *
   * @return n  The parent of the node.
   */
  public Node getParent() {
    return _parent;
  }

  /**
   * Returns the root of this node and all children.
   *
   * @return root The root node.
   */
  public Node getRoot() {
    // A node with no parent is its own root.
    Node current = this;
    Node parent = this.getParent();
    while (parent != null) {
      current = parent;
      parent = parent.getParent();
    }
    return current;
  }

  /**
   * Returns a HTML description of the object.
   *
   * @param workflow_key The workflow key used to access this workflow.
   */
  public abstract String getHtmlDescription(String workflow_key);

  /**
   * Returns the index of the specified child.
   *
   * @param child The child to get the index of.
   * @return index  The index of the specified child.
   */
  public int indexOfChild(Node child) {
    return _children.indexOf(child);
  }
 
  /**
   * Initialize the defaults of the node.
   *
   * @param kid An Element that represents the node.
   */
  public void init(Element kid) {
    Element nodeId = kid.getChild("id");
    // The id element must hold an integer, or parseInt throws NumberFormatException.
    int num = Integer.parseInt(nodeId.getText());
    setId(Id.valueOf(num));
  }

  /**
   * Returns the number of child nodes this node has.
   *
   * @return The number of child nodes this node has.
   */
  public int numberOfChildren() {
    return _children.size();
  }

  /**
   * The number of descendants this node has.
   *
   * @return  The number of descendants below this node.
   */
  public int numberOfDescendants() {
    // Counts every node below this one but not itself: two children, one of which has three, gives
    // 5.
    int amount = 0;
    Iterator itr = this.getChildren();
    while (itr.hasNext()) {
      Node child = (Node) itr.next();
      amount += child.numberOfDescendants();
    }
    
    return amount + numberOfChildren();
  }

  /**
   * Returns the number levels in the structure. So if the first level has only
   * one child, the second level has two children and the third has three we'll
   * return three levels.
   *
   * @return  The number of levels in the structure.
   */
  public int numberOfLevels() {
    // Counts this node as a level, so a leaf gives 1 and a parent with only leaf children gives 2.
    int level = 0;
    Iterator itr = this.getChildren();
    while (itr.hasNext()) {
      Node child = (Node) itr.next();
      int kidLevel = child.numberOfLevels();
      if (kidLevel > level) {
        level = kidLevel;
      }
    }
    return 1 + level;
  }

  /**
   * Removes the specified child from the node.
   *
   * @param child The child to remove.
   *
   */
  public void removeChild(Node child) {
    // The parent is cleared even if the child was not in the list.
    _children.remove(child);
    child.setParent(null);
  }

  /**
   * Sets the id of the node.
   *
   * @param id The id to set.
   *
   */
  public void setId(Id id) {
    _id = id;
  }

  /**
   * Sets all the ids for all the nodes that are descendants from this node.
   */
  public void setIds() {
    // Always renumbers from the root, not from this node, starting at 1 in the order nextNode
    // yields; earlier ids are not kept.
    Node root = getRoot();
    int id = 1;
    nextNode itr = new nextNode();
    Node n = itr.next(root);
    while (n != null) {
      n.setId(Id.valueOf(id++));
      n = itr.next(n);
    }
  }
 
  /**
   * Sets the parent of the node.
   *
   * @param parent The parent to attach below the node.
   *
   */
  protected void setParent(Node parent) {
    _parent = parent;
  }

  /**
   * Sets the children of the node.
   *
   * @param kids  The children to attach below the node.
   *
   */
  protected void setChildren(List kids) {
    _children = kids;
  }

  public String toString() {
    return getName();
  }
}
