/*
 * Defines a workflow node that carries an event id, an ordered list of actions and an optional
 * Siena notification, and moves them to and from JDOM elements. createElement adds eventId,
 * actions and notification elements after the base id element. init reads those same element names
 * back, building each action by reflection from its type attribute and rebuilding the notification
 * from name/value pairs. The one-argument addChild ignores its argument, while the inherited
 * index-based addChild is not overridden.
 */
package metis.workflows;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import metis.actions.Action;
import metis.util.Id;

import org.jdom.Element;

import siena.AttributeValue;
import siena.Notification;

public class EventNode extends Node {
  /**
   * Written as the text of the eventId element; NULL_ID unless a constructor or init sets it.
   */
  private Id _eventId;
  private List _children;
  private List _actions;
  private Notification _notification;

  public EventNode() {
    this(null);
  }

  public EventNode(Node parent) {
    this(parent, Id.NULL_ID);
  }

  public EventNode(Node parent, Id id) {
    this(parent, id, new LinkedList());
  }

  public EventNode(Node parent, Id id, List children) {
    this(parent, id, children, Id.NULL_ID);
  }

  public EventNode(Node parent, Id id, List children, Id eventId) {
    super(parent, id, children);
    _eventId = eventId;
    _actions = new LinkedList();
    _notification = null; 
  }

  public void addAction(Action a) {
    _actions.add(a);
  }

  public void addAction(int index, Action a) {
    _actions.add(index, a);
  }

  /**
   * Ignores the child, so it never reaches the children list.
   */
  public void addChild(Node child) {}

  public boolean allowsEvents() {
    return false;
  }

  public Node createDetachedCopy() {
    // The children list is null here and actions and notification are not carried over; Node.copy
    // fills in the children through setChildren.
    EventNode copy = new EventNode(null, Id.NULL_ID, null, _eventId);
    return copy;
  }

  public Element createElement() {
    Element e = super.createElement();
    Element eventId = new Element("eventId");
    eventId.addContent("" + _eventId.intValue());
    // take care of the actions
    Element actions = new Element("actions");
    Iterator itr = _actions.iterator();
    while (itr.hasNext()) {
      Action a = (Action) itr.next();
      actions.addContent(a.createElement());
    }
    // take care of the notification
    Element notification = new Element("notification");
    // With no notification set, an empty notification element is still written, so init always
    // finds one to read.
    if (_notification != null) {
      itr = _notification.attributeNamesIterator();
      while (itr.hasNext()) {
        String name = (String) itr.next();
        AttributeValue att = _notification.getAttribute(name);
        // Values are written as strings, and processNotification puts them back as strings, so any
        // non-string attribute types come back as strings.
        String value = att.stringValue();
        Element attribute = new Element("attribute");
        attribute.setAttribute("name", name);
        attribute.setAttribute("value", value);
        notification.addContent(attribute);
      }
    }
    e.addContent(eventId);
    e.addContent(actions);
    e.addContent(notification);
    return e;
  }

  public Iterator getAllowableStructureTypes() {
    // Returns null rather than an empty iterator.
    return null;
  }

  public Iterator getActions() {
    return _actions.iterator();
  }

  public Id getEventId() {
    return _eventId;
  }

  public String getHtmlDescription(String workflow_key) {
    return "<P>Event Node, Id: " + getId() + "</P>\n";
  }

  public String getName() {
    return "event";
  }

  public Notification getNotification() {
    return _notification;
  }

  public boolean hasActions() {
    return _actions.size() > 0;
  }

  public int numberOfActions() {
    return _actions.size();
  }

  public int indexOfAction(Action a) {
    return _actions.indexOf(a);
  }

  public void init(Element kid) {
    super.init(kid);
    Element child = kid.getChild("eventId");
    // Throws NumberFormatException if the eventId text is not an integer.
    int num = Integer.parseInt(child.getText());
    setEventId(Id.valueOf(num));
    // we now need to process the actions and the notification
    child = kid.getChild("actions");
    processActions(child);
    child = kid.getChild("notification");
    processNotification(child);
  }

  public void deleteAction(int a_id) {
    // On an empty list this returns quietly; with actions present, an out-of-range index still
    // throws from List.remove(int).
    if (hasActions()) {
      _actions.remove(a_id);
    }
  }

  public void replaceAction(int index, Action a) {
    _actions.set(index, a);
  }

  public String getActionType(int a_id) {
    if (hasActions()) {
      // Same guard as deleteAction: empty gives null, a bad index throws.
      Action a = (Action) _actions.get(a_id);
      return a.getName();
    }
    return null;
  }
  public Action getAction(int a_id) {
    if (hasActions()) {
      return (Action) _actions.get(a_id);
    }
    return null;
  }

  public void processActions(Element actions) {
    List children = actions.getChildren();
    Iterator itr = children.iterator();
    while (itr.hasNext()) {
      Element child = (Element) itr.next();
      String type = child.getAttribute("type").getValue();
      // The type attribute is a simple class name in metis.actions, for example type X gives
      // metis.actions.X.
      String action = "metis.actions." + type;
      Action a = null;
      try {
        Class c = Class.forName(action);
        a = (Action) c.newInstance();
      } catch (Exception e) {
        // A class that cannot be loaded or instantiated is printed and skipped, and the remaining
        // actions still load.
        e.printStackTrace();
      }
      if (a != null) {
        // init runs before the action is added, so only configured actions enter the list.
        a.init(child);
        addAction(a);
      }
    }
  }

  public void processNotification(Element notification) {
    // A missing notification element leaves the current notification unchanged.
    if (notification != null) {
      _notification = new Notification();
      List children = notification.getChildren();
      Iterator itr = children.iterator();
      while (itr.hasNext()) {
        Element attribute = (Element) itr.next();
        String name = attribute.getAttribute("name").getValue();
        String value = attribute.getAttribute("value").getValue();
        _notification.putAttribute(name, value);
      }
    }
  }

  public void setEventId(Id id) {
    _eventId = id;
  }

  public void setNotification(Notification n) {
    _notification = n;
  }

  public String toString() {
    return super.toString() + ": eventId=" + _eventId.intValue();
  }
}
