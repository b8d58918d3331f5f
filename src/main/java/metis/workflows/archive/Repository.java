/*
 * Keeps the workflows of one directory, indexed both by numeric Id and by name, and stores each
 * one as an XML file named <workflowId>.<instance>.xml. getInstance hands out one Repository per
 * directory, and building it scans the file names to learn the next free Id and the highest
 * instance for each Id. loadWorkflows parses every file into a Workflow with its node tree, and
 * saveWorkflows writes each stored workflow back through saveWorkflow. add, remove and the
 * instance counters decide which file name is read, written or deleted.
 */
package metis.workflows.archive;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import metis.util.Id;
import metis.workflows.Node;
import metis.workflows.Workflow;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class Repository {
  
  /**
   * Workflows keyed by Id; as a TreeMap it makes getWorkflows and getWorkflowIds iterate in key
   * order.
   */
  private SortedMap _workflows = new TreeMap();
  /**
   * Same workflows keyed by name; add puts a workflow into both maps or into neither.
   */
  private SortedMap _workflowsByName = new TreeMap();
  /**
   * Current instance number per Id, the middle part of the file name; set from file names by
   * initInstances and raised by one on each add.
   */
  private Map _instanceById = new HashMap();
  /**
   * Next Id handed out by add; kept above every Id seen in file names or in loaded files.
   */
  private int _nextId = 0;
  private File _directory = null;
  /**
   * Start, finish and status belong to the repository, not to a workflow, so saveWorkflow writes
   * the same values into every file.
   */
  private Date _start = null;
  private Date _finish = null;
  private String _status = null;

  /**
   * Shared by every repository; formats the startDate and finishDate elements.
   */
  private static final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd G 'at' hh:mm:ss a zzz");

  //Map used to store mapping from directories to singleton instances
  private static Map _repositories = new HashMap();
  
  private static Map _ids = new HashMap();

  /**
   * getInstance is the only way to build one. The instance counters are read from the directory at
   * once, but workflows are read only when loadWorkflows is called.
   */
  private Repository(File directory)
  {
    _directory = directory;
    initInstances();
  }  
  
  public static Repository getInstance(String directory)
  {
    if(directory == null)
	    throw new IllegalArgumentException("Repository.getInstance: directory cannot be null");

    return getInstance(new File(directory));
  }
  
  /**
   * Returns null when the path is not an existing directory. Otherwise every call with an equal
   * File gets the same object, so all callers for that directory share its maps and counters.
   */
  public static Repository getInstance(File directory)
  {
    if(directory == null)
	    throw new IllegalArgumentException("Repository.getInstance: directory cannot be null");

    if(directory.isDirectory()) {
      if(_repositories.containsKey(directory)) {
	    return (Repository)_repositories.get(directory);
	  }
      Repository repo = new Repository(directory);
      _repositories.put(directory, repo);
      return repo;
    }
    return null;
  }

  public void setStart (Date start)  {
    _start = start;
  }

  public void setFinish (Date finish) {
    _finish = finish;
  }
  
  public void setStatus (String status)  {
  	_status = status;
  }

  public void add(Workflow w)
  {
    // A workflow without an Id takes the next free one: with _nextId at 5 it gets Id 5 and _nextId
    // becomes 6.
    if(w.getWorkflowId() == Id.NULL_ID)
      w.setWorkflowId(Id.valueOf(_nextId++));
    // The counter rises on every add, even when the workflow is already stored. If initInstances
    // read 3.2.xml, adding Id 3 sets it to 3, and the next save writes 3.3.xml.
    if(!_instanceById.containsKey(w.getWorkflowId())) {
      _instanceById.put(w.getWorkflowId(), new Integer(0));
    } else {
      Integer temp = (Integer)_instanceById.get(w.getWorkflowId());
      int i = temp.intValue();
      _instanceById.put(w.getWorkflowId(), new Integer(++i));
    }
    // If the Id or the name is already present, the stored workflow stays and w is not kept.
    if(!_workflows.containsKey(w.getWorkflowId()) && !_workflowsByName.containsKey(w.getName())) {
      _workflows.put(w.getWorkflowId(), w);
      _workflowsByName.put(w.getName(), w);
    }
  }
  
  /**
   * Rebuilds the node tree. Each child element's tag names a class in metis.workflows, which is
   * built by its no-argument constructor, initialised from the element and attached to parent. Its
   * own children element is then read the same way, matching what processChildren writes.
   */
  public void createChildren(Node parent, Element children) throws IOException {
    List kids = children.getChildren();
    Iterator itr = kids.iterator();
    while (itr.hasNext()) {
      Element kid = (Element) itr.next ();
      String name = "metis.workflows." + kid.getName ();
      Node child = null;
      try { 
        Class c = Class.forName (name);
        child = (Node) c.newInstance ();
      } catch (Exception e) {
        e.printStackTrace ();
        // Any reflection failure, such as an unknown tag or a class that is not a Node, ends the
        // load of the whole file.
        throw new IOException ("cannot create node " + name);
      }
      child.init (kid);
      parent.addChild (child);
      Element more_children = kid.getChild("children");
      createChildren (child, more_children);
    }
  }
  
  
  public Iterator getWorkflows()
  {
    return _workflows.values().iterator();
  }
  
  public Iterator getWorkflowIds()
  {
    return _workflows.keySet().iterator();
  }
  
  public Iterator getWorkflowNames()
  {
    return _workflowsByName.keySet().iterator();
  }
  
  public Workflow get(Id id)
  {
    return (Workflow)_workflows.get(id);
  }
  
  public Workflow get(String name)
  {
     return (Workflow)_workflowsByName.get(name);
  }

  /**
   * Reads only file names, not their contents. For 7.2.xml the Id is 7 and the instance is 2, so
   * _nextId becomes at least 8, and Id 7 keeps the highest instance seen.
   */
  public void initInstances() {
    String[] files = _directory.list();
    for (int i = 0; i < files.length; i++) {
      // file names have the form <workflowId>.<instance>.xml
      StringTokenizer st = new StringTokenizer (files[i], ".");
      Vector parts = new Vector ();
      while (st.hasMoreTokens ()) {
        parts.add (st.nextToken ());
      }
      Integer id = new Integer ((String)parts.get (0));
      Integer inst = new Integer ((String)parts.get (1));
      if (id.intValue() >= _nextId)
        _nextId = id.intValue () + 1;
      Id nid = Id.valueOf (id);
      if (_instanceById.containsKey (nid)) {
        Integer t = (Integer)_instanceById.get (nid);
        if (inst.intValue () > t.intValue ())
          _instanceById.put (nid, inst);
      } else _instanceById.put (nid, inst);
    }
  }
  
  /**
   * Empties both maps first, so workflows whose files are gone drop out. A file that fails with
   * IOException is skipped after its trace is printed. The instance counters are not reset, and
   * each loaded workflow goes through add, which raises its counter again.
   */
  public void loadWorkflows()
  {
    _workflows.clear ();
    _workflowsByName.clear ();
    String[] files = _directory.list();
    for(int i = 0; i < files.length; i++) {
      File f = new File(_directory, files[i]);
      try {
        loadWorkflow (f);
      } catch (IOException e) {
        e.printStackTrace ();
      }
    }
  }

  /**
   * A file that is not well-formed XML, or whose root is not workflow, is skipped without an
   * exception.
   */
  public void loadWorkflow (File f) throws IOException {
    SAXBuilder builder = new SAXBuilder();
    Document doc = null;
    try {
      doc = builder.build (f);
    } catch (JDOMException ex) {
      ex.printStackTrace ();
      return;
    }
    Element root = doc.getRootElement ();
    if (!root.getName ().equals ("workflow"))
      return;
    Workflow w = new Workflow ();
    w.init (root);
    // Keeps _nextId past this Id, so a later add does not hand it out again.
    if (w.getWorkflowId ().intValue () >= _nextId)
      _nextId = w.getWorkflowId ().intValue () + 1;
    Element children = root.getChild("children");
    createChildren (w, children);
    add (w);
  }

  public int numberOfWorkflows() {
    return _workflows.size();
  }
  
  /**
   * Inverse of createChildren: every node gets a children element, even an empty one, because the
   * reader looks it up on each node.
   */
  private void processChildren(Node n, Element parent) {
    Iterator itr = n.getChildren ();
    while (itr.hasNext ()) {
      Node child = (Node) itr.next ();
      Element childElement = child.createElement ();
      Element children = new Element ("children");
      childElement.addContent (children);
      processChildren (child, children);
      parent.addContent (childElement);
    }
  }
  
  /**
   * Removes w from both maps by its current Id and name, then deletes the file of its current
   * instance.
   */
  public void remove (Workflow w) {
    _workflows.remove (w.getWorkflowId ());
    _workflowsByName.remove (w.getName ());
    deleteWorkflow (w);
  }

  private void deleteWorkflow (Workflow w) {
    File f = new File (_directory, w.getWorkflowId ().intValue () + "." + _instanceById.get (w.getWorkflowId ()) + ".xml");
    if (f.exists () && f.isFile ())
      f.delete ();
  }

  /**
   * Writes each stored workflow to <id>.<instance>.xml using its current counter; a failed write
   * is printed and the loop goes on to the next workflow.
   */
  public void saveWorkflows () {
    Iterator itr = getWorkflows ();
    while (itr.hasNext ()) {
      Workflow w = (Workflow) itr.next ();
      File f = new File (_directory, w.getWorkflowId ().intValue () + "." + _instanceById.get (w.getWorkflowId ()) + ".xml");
      try {
        saveWorkflow (w, f);
      } catch (IOException io) {
        io.printStackTrace ();
      }
    }
  }

  /**
   * Elements are written in the order name, workflowId, id, startDate, finishDate, runStatus,
   * children. The dates come from the repository-wide fields and are empty when unset.
   */
  public void saveWorkflow (Workflow w, File f) throws IOException {
    Element root = new Element ("workflow");
    Document doc = new Document (root);
    Element name = new Element ("name");
  	name.addContent(w.getName ());
    Element wId = new Element ("workflowId");
    wId.addContent (w.getWorkflowId ().intValue () + "");
    Element start_date = new Element ("startDate");
    start_date.addContent (null != _start ? formatter.format (_start) : "");
    
    Element end_date = new Element ("finishDate");
    String finish;
    if (null !=  _finish)
    	finish = formatter.format (_finish);
    else
    	finish = "";
    	
    end_date.addContent (finish);
    
    Element status = new Element ("runStatus");
    status.addContent (_status);
    
    Element id = new Element ("id");
    id.addContent (w.getId().intValue () + "");
    Element children = new Element ("children");
    
    root.addContent (name);
    root.addContent (wId);
    root.addContent (id);
    root.addContent (start_date);
    root.addContent (end_date);
    root.addContent (status);
    root.addContent (children);
    processChildren (w, children);
    // Indents by two spaces with new lines and uses the platform line separator.
    XMLOutputter out = new XMLOutputter ("  ", true);
    out.setLineSeparator (System.getProperty ("line.separator"));
    // The file is written as UTF-8, and the writer is closed in finally even when output fails.
    Writer wr = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (f), "UTF-8"));
    try {
      out.output (doc, wr);
    } finally {
      wr.close ();
    }
  }
  
}
