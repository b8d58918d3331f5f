package metis.actions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import metis.parameters.Parameter;
import metis.user.Entry;
import metis.user.Group;
import metis.user.Registry;
import metis.user.Role;
import metis.user.User;
import metis.util.Id;
import metis.workflows.execution.client.ActionAPI;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import siena.AttributeValue;
import siena.Notification;

/**
 * A base class for representing actions.  To create a new kind of action,
 * you only need to subclass <code>Action</code> and implement the
 * <code>generateBuildItem</code> method, which generates a node for 
 * the build script for the workflow engine.  You may
 * also optionally override the <code>editor</code> method if you
 * have developed custom HTML for editing your action in the Web
 * console (remembering, of course, to modify the appropriate
 * controllers in <code>metis.actions.editor</code>).
 *
 **/

public abstract class Action
{
  
   /**
   * The name of the action.
   **/

   private String         _name; 
  
   /**
   * The parameters to the action.
   **/

   private SortedMap      _params = new TreeMap();

   /**
    * The XML build document.
    **/

   private Document       _doc;

   /**
    * The root of the XML build document.
    **/

   private Element        _root;

   /**
   * A set of users to whom the action applies.
   **/

   private SortedSet      _users = new TreeSet ();

   /**
   * Constructor.
   **/

   public Action ()
   {
      // The fields already start empty, so these clears change nothing here; subclass constructors
      // run after this one, so parameters they add are kept.
      _params.clear ();
      _users.clear ();
   }

   /**
    * Add an item to the build document.
    **/

    public void addBuildItem (Element e)
    {
       // This is a no-op before initBuildDocument, after cleanBuildDocument, or when the item is
       // null, so generateBuildItem may return null.
       if ((_root != null) && 
	   (e != null)) {
	  // do not barf if e is null -- this is a silent NOOP
	  _root.addContent(e);
       }
    }

   /**
   * Add a user to the action.  <code>User</code> identifiers are
   * used.  There is no requirement that the ID describes a valid
   * entry.
   **/

   public void addUser (Id id)
   {
      // The set is sorted, so an ID already present is stored once and iteration is in ID order;
      // Id must be comparable.
      _users.add (id);
   }

   /**
   * Return an iterator through all of the user IDs associated with
   * this action.  No resolution is performed.
   **/

   public Iterator getUsers ()
   {
      return _users.iterator ();
   }

   /**
   * Return true if the ID is within the user list.
   **/

   public boolean hasUser (Id id)
   {
      return _users.contains (id);
   }

   /**
   * Return the number of users in the user list.
   **/

   public int numberOfUsers ()
   {
      return _users.size ();
   }

   /**
   * Remove a user from the user list.
   **/

   public void removeUser (Id id)
   {
      _users.remove (id);
   }

   /**
   * Return a list of resolved users.  For all the IDs in the user
   * list, if the ID corresponds to a real user, add it to the list
   * if it isn't already there.  If the ID corresponds to a group,
   * then expand the group and add those IDs to the list recursively.
   * If the ID corresponds to a role, then resolve the role for its
   * bound entry, asking the workflow engine for the binding if the
   * role has none.  All users in a group or role receive the action.
   * Returns <code>null</code> if resolution fails.
   **/

   public SortedSet resolve (Registry reg)
   {
      try {
	 // A TreeSet keeps each user once, even when the same user is reached through several groups
	 // or roles.
	 SortedSet s = new TreeSet ();
         Iterator itr = getUsers ();
	 while (itr.hasNext ()) {
	    Id id = (Id)itr.next ();
	    // IDs the registry does not resolve to a user, group or role are skipped silently.
	    Entry e = reg.get (id);
	    if (e instanceof User) {
	       resolveUser (s, (User)e);
	    } else if (e instanceof Group) {
	       resolveGroup (s, (Group)e, reg);
	    } else if (e instanceof Role) {
	       resolveRole (s, (Role)e, reg);
	    }
	 }
	 return s;
      } catch (Exception ex) {
         // Any failure, including one inside a nested group or role lookup, discards the partial
         // set, so callers must tell null apart from an empty set.
         ex.printStackTrace ();
	 return null;
      }
   }

   /**
    * Resolve a group.
    **/

   private void resolveGroup (SortedSet s, Group g, Registry reg)
   {
      // Group members are looked up as users directly; the group's roles go through role
      // resolution.
      Iterator itr = g.getUsers ();
      while (itr.hasNext ()) {
	 User u = (User)reg.get ((Id)itr.next ());
	 resolveUser (s, u);
      }
      itr = g.getRoles ();
      while (itr.hasNext ()) {
	 Role r = (Role)reg.get ((Id)itr.next ());
	 resolveRole (s, r, reg);
      }
   }
      
   /**
    * Resolve a role.
    **/

   private void resolveRole (SortedSet s, Role r, Registry reg)
   {
      // A stored binding takes precedence; only an unbound role asks the workflow engine, keyed by
      // the role's own ID.
      Id id = r.getBinding ();
      if (id == null) {
	 Integer i = new ActionAPI ().getRole (r.getId ());
	 // A null answer from the engine leaves the role unresolved, and it adds no users.
	 if (i != null) {
	    id = Id.valueOf (i);
	 }
      }
      if (id != null) {
	 Entry e = reg.get (id);
	 // A binding to anything other than a user or a group adds nothing.
	 if (e instanceof User) {
	    resolveUser (s, (User)e);
	 } else if (e instanceof Group) {
	    resolveGroup (s, (Group)e, reg);
	 }
      }
   }
	    
   /**
    * Resolve a user.
    **/

   private void resolveUser (SortedSet s, User u)
   {
      s.add (u);
   }

   /**
   * Add a parameter to the parameter list with the given name.
   **/

   public void addParameter (String name, Parameter p)
   {
      _params.put (name, p);
   }

   /**
   * Add, as parameters of the given type, those that the saved
   * element holds and the action does not have yet: the ones added
   * while editing.  Call it before <code>init</code> reads the values.
   **/

   protected void addSavedParameters (Element action, Class type)
   {
      Iterator itr = action.getChildren ().iterator ();
      while (itr.hasNext ()) {
	 String name = ((Element)itr.next ()).getName ();
	 // The "users" child holds the user list rather than a parameter, and parameters already
	 // defined keep their type.
	 if (!name.equals ("users") && !hasParameter (name)) {
	    addParameter (name, newParameter (type, name));
	 }
      }
   }

   /**
   * Keep the parameters that follow another one, such as the
   * attributes of an event or the fields of a template, in step with
   * the given names: add those missing as parameters of the given type
   * and remove those not named, other than the fixed ones.
   **/

   protected void followParameters (Iterator names, Class type, Collection fixed)
   {
      // Fixed names survive even when they are absent from names. For example, with fixed {"to"}
      // and names a, b, the parameters a and b are added if missing, "to" is kept, and any other
      // parameter such as "c" is dropped.
      Set keep = new HashSet (fixed);
      while (names.hasNext ()) {
	 String name = (String)names.next ();
	 keep.add (name);
	 if (!hasParameter (name)) {
	    addParameter (name, newParameter (type, name));
	 }
      }
      // Retaining through the key set view removes the dropped entries from the map itself.
      _params.keySet ().retainAll (keep);
   }

   /**
   * Create a parameter of the given type and name.
   **/

   private static Parameter newParameter (Class type, String name)
   {
      try {
	 // The parameter type needs a public (String, String) constructor and gets a null second
	 // argument; any reflective failure becomes an IllegalArgumentException naming the parameter.
	 return (Parameter)type.getConstructor (new Class[] { String.class, String.class })
	    .newInstance (new Object[] { name, null });
      } catch (Exception e) {
	 throw new IllegalArgumentException ("cannot create parameter " + name);
      }
   }

   /**
   * Delete a parameter from the list.
   **/

   public void removeParameter (String name)
   {
      _params.remove (name);
   }

   /**
   * Remove the build document.
   **/

   public void cleanBuildDocument ()
   {
      _root = null;
      _doc = null;
   }

   /**
   * Create an XML element for this action.
   **/

   public Element createElement ()
   {
      Element e = new Element ("action");
      e.setAttribute ("type", getName ());
      // Parameters are written in name order because the map is sorted; the users follow in one
      // "users" element, which init requires.
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 Parameter p = (Parameter)itr.next ();
	 Element param = p.createElement ();
	 e.addContent (param);
      }
      Element users = new Element ("users");
      itr = getUsers ();
      while (itr.hasNext ()) {
	 Id id = (Id)itr.next ();
	 Element user = new Element ("user");
	 // IDs are written as decimal text, which init reads back with Integer.parseInt.
	 user.addContent (""+id.intValue ());
	 users.addContent (user);
      }
      e.addContent (users);

      return e;
   }

   /**
   * Generate the Ant build entry for the action.  The Notification
   * corresponds to the triggering event for the action so that its
   * attribute values can be used.  webInfDir is the web application's
   * WEB-INF directory and the workflow key is descriptive text about
   * the workflow.
   **/

   public abstract Element generateBuildItem (File webInfDir, File tmpDir, Notification n, String key);

   /**
   * Create the Ant target that Messenger runs, named
   * <code>action</code>, holding an echo of the message if there is one.
   **/

   protected Element createTarget (String message)
   {
      Element target = new Element ("target");
      // This name matches the project's "default" attribute from initBuildDocument, so Ant runs
      // this target when none is given.
      target.setAttribute ("name", "action");
      if (message != null) {
	 Element echo = new Element ("echo");
	 echo.setAttribute ("message", message);
	 target.addContent (echo);
      }
      return target;
   }

   /**
   * Return the filename of the HTML page for editing this action.
   * It is assumed that directory information is not necessary.  
   * This should be overridden by subclasses.
   **/

   public String editor ()
   {
      return "param_controller";
   }

   /**
   * Return the HTML documentation associated with the action type.
   * By default, return an empty string.  This should be overridden
   * by subclasses.
   **/

   public String getHTMLDocumentation ()
   {
      return "";
   }
   
   /**
    * Get the name of the action.
    **/

   public String getName ()
   {
      return _name;
   }

   /**
    * Get a parameter.
    **/

   public Parameter getParameter (String name)
   {
      return (Parameter)_params.get (name);
   }

   /**
    * Get the value of a parameter.  If the value is <code>null</code>,
    * then return <code>null</code>.  Otherwise, if it begins with a
    * <code>:</code>, then resolve the reference to an attribute of
    * the provided notification, or <code>null</code> if it has no such
    * attribute.  If it begins with <code>user.</code>,
    * then resolve it to an attribute of the provided user.
    **/

   public String getParameter (String name, Notification n, User u)
   {
      Parameter p = (Parameter)_params.get (name);
      if (p != null) {
	 String value = p.getValue ();
	 if (value != null) {
	    // ":subject" reads the notification attribute "subject"; without a notification, the raw
	    // text ":subject" is returned unchanged.
	    if (value.startsWith (":")) {
	       if (n != null) {
		  AttributeValue a = n.getAttribute (value.substring (1));
		  value = (a != null) ? a.stringValue () : null;
	       }
	    } else if (value.startsWith ("user.")) {
	       if (u != null) {
		  // "user.email" reads the key "email", since substring(5) drops "user."; without a user,
		  // the raw text is returned.
		  value = u.get (value.substring (5));
	       }
	    }
	    return value;
	 } else {
	    return null;
	 }
      }
      return null;
   }

   /**
    * Return an iterator through the parameter names.
    **/

   public Iterator getParameterNames ()
   {
      return _params.keySet ().iterator ();
   }

   /**
    * Return an iterator through the set of parameters.
    **/

   public Iterator getParameters ()
   {
      return _params.values ().iterator ();
   }

   /**
    * Handle an HTTP request for the action.  Typically, this will
    * obtain values from the request for the parameters and set them
    * appropriately.
    **/

   public void handleHttpRequest (HttpServletRequest request)
   {
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 Parameter p = (Parameter)itr.next ();
	 p.handleHttpRequest (request, this);
      }
   }

   /**
    * Check if the named parameter exists in the parameter list.
    **/

   public boolean hasParameter (String name)
   {
      return _params.containsKey (name);
   }

   /**
    * Initialize the action from a JDOM description of the action.
    **/

   public void init (Element action)
   {
      // A missing "type" attribute or "users" child makes JDOM return null and this method throw.
      setName (action.getAttribute ("type").getValue ());
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 Parameter p = (Parameter)itr.next ();
	 // Only parameters already defined are read, so addSavedParameters must run first; a parameter
	 // with no saved child receives null.
	 p.init (action.getChild (p.getName ()));
      }
      Element users = action.getChild ("users");
      itr = users.getChildren ().iterator ();
      while (itr.hasNext ()) {
	 Element user = (Element)itr.next ();
	 String uId = user.getText ();
	 // Blank entries are skipped, and non-numeric text throws NumberFormatException.
	 if ((uId != null) &&
	     (!uId.trim ().equals (""))) {
	    addUser (Id.valueOf (Integer.parseInt (uId)));
	 }
      }
   }

   /**
    * Initialize the Ant build document.
    **/

   public void initBuildDocument ()
   {
      // Any previous document is dropped, so each execution starts from an empty project.
      cleanBuildDocument ();
      _root = new Element ("project");
      _doc = new Document (_root);
      _root.setAttribute ("name", "metis-action");
      _root.setAttribute ("default", "action");
   }

   /**
    * Return the number of params in the action.
    **/

   public int numberOfParameters ()
   {
      return _params.size ();
   }

   /**
   * Set the name of the action.  
   **/

   public void setName (String name)
   {
      _name = name;
   }

   /**
    * Set the value of a parameter to the given value.  If the
    * parameter does not exist, ignore the request.
    **/

   public void setParameter (String name, String value)
   {
      Parameter p = (Parameter)_params.get (name);
      if (p != null) {
	 p.setValue (value);
      }
   }

   /**
    * Execute the action for the given notification.  Return a
    * reference to the action file.
    **/

   public File execute (File webInfDir, File tmpDir, Notification n, String key)
   {
      initBuildDocument ();
      // The document must exist before the item is added, or addBuildItem discards it.
      addBuildItem (generateBuildItem (webInfDir, tmpDir, n, key));
      return writeBuildDocument (tmpDir);
   }

   /**
    * Check to see if the current action has valid parameter settings
    * and return true if they are.  False is returned otherwise.
    * This method is intended to provide feedback to the editing
    * controller.
    **/

   public boolean valid ()
   {
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 Parameter p = (Parameter)itr.next ();
	 if (!p.valid ()) {
	    return false;
	 }
      }
      return true;
   }

   /**
    * Write the Ant build file and return a <code>File</code>
    * reference to it, or <code>null</code> if it cannot be written.
    **/

   public File writeBuildDocument (File tmpDir)
   {
      File f = null;

      // The result is null when there is no document or tmpDir is not a directory; the file is
      // always named build.xml, so a later run in the same tmpDir overwrites it.
      if ((_doc != null) &&
	  tmpDir.isDirectory ()) {
	 XMLOutputter out = new XMLOutputter ("  ", true);
	 out.setLineSeparator (System.getProperty ("line.separator"));
	 f = new File (tmpDir, "build.xml");

	 try {
	    Writer wr = new BufferedWriter (new FileWriter (f));
	    try {
	       out.output (_doc, wr);
	    } finally {
	       // The writer is closed even when output fails; a failed write returns null.
	       wr.close ();
	    }
	 } catch (IOException io) {
	    io.printStackTrace ();
	    f = null;
	 }
      }
      return f;
   }

}
