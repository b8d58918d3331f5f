package metis.workflows;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import metis.util.Id;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * A class that contains the workflows in the system.
 */
public class Repository {
  /**
   * The workflows contained in this system.
   */
  private SortedMap _workflows;

  /**
   * The workflows contained in this system sorted by name.
   */
  private SortedMap _workflowsByName;

  /**
   * The next available workflow id.
   */
  private int _nextId;

  /**
   * The directory where the workflows are stored.
   */
  private File _directory;

  /**
   * A Hashmap of all the repositories.
   */
  private static Map _repositories = new HashMap();

  /**
   * Constructor for Repository.
   */
  private Repository(File directory) {
    _workflows = new TreeMap();
    _workflowsByName = new TreeMap();
    // Starts at 0; loadWorkflow raises it above every stored workflow id.
    _nextId = 0;
    _directory = directory;
  }

  /**
   * Return an instance of the Repository.
   *
   * @param directory The directory where the xml files are located.
   * @return The repository for the given directory.
   */
  public static Repository getInstance(String directory) {
    if (directory == null) {
      throw new IllegalArgumentException(
        "Repository.getInstance: directory cannot be null");
    }
    return Repository.getInstance(new File(directory));
  }

  /**
   * Return an instance of the Repository.
   *
   * @param directory The directory where the xml files are located.
   * @return The repository for the given directory.
   */
  public static Repository getInstance(File directory) {
    if (directory == null) {
      throw new IllegalArgumentException(
        "Repository.getInstance: directory cannot be null");
    }
    // Returns null when the path is not an existing directory; otherwise one instance per File
    // key, so differently spelled paths give separate repositories.
    if (directory.isDirectory()) {
      if (_repositories.containsKey(directory)) {
        return (Repository) _repositories.get(directory);
      }
      Repository repo = new Repository(directory);
      _repositories.put(directory, repo);
      return repo;
   } else {
      return null;
    }
  }

  /**
   * Add the given workflow to the repository.
   *
   * @param w The workflow to add.
   */
  public void add(Workflow w) {
    // The counter advances before the duplicate check, so a workflow that is then rejected still
    // uses up an id.
    if (w.getWorkflowId() == Id.NULL_ID) {
      w.setWorkflowId(Id.valueOf(_nextId++));
    }
    // A workflow whose id or name is already present is ignored without notice; accepted ones have
    // their node ids renumbered.
    if ((!_workflows.containsKey(w.getWorkflowId())) &&
      (!_workflowsByName.containsKey(w.getName()))) {
      w.setIds();
      _workflows.put(w.getWorkflowId(), w);
      _workflowsByName.put(w.getName(), w);
    }
  }

  /**
   * Returns true if the repository contains the given workflow.
   *
   * @param id  The id to check
   * @return  True if the repository contains the workflow.
   */
  public boolean contains(Id id) {
    return get(id) != null;
  }

  /**
   * Returns true if the repository contains the given workflow.
   *
   * @param name  The name to check
   * @return  True if the repository contains the workflow.
   */
  public boolean contains(String name) {
    return get(name) != null;
  }

  /**
   * Create the children nodes for the given parent node.
   *
   * @param parent The node to add the children to.
   * @param children The element whose children are built into nodes.
   * @throws IOException if a node cannot be created.
   */
  public void createChildren(Node parent, Element children) throws IOException {
    List kids = children.getChildren();
    Iterator itr = kids.iterator();
    while (itr.hasNext()) {
      Element kid = (Element) itr.next();
      // The element name selects the class, e.g. a ForkNode element builds
      // metis.workflows.ForkNode, matching Node.createElement.
      String name = "metis.workflows." + kid.getName();
      Node child;
      try {
        Class c = Class.forName(name);
        child = (Node) c.newInstance();
      } catch (Exception e) {
        e.printStackTrace();
        // Any failure aborts the whole workflow, unlike a bad action, which is only skipped.
        throw new IOException("cannot create node " + name);
      }
      // init runs before addChild so the child is added with its stored id.
      child.init(kid);
      parent.addChild(child);
      // Every node element needs a children element, even an empty one, or the recursive call
      // throws; processChildren always writes one.
      Element more_children = kid.getChild("children");
      // create the children if necessary
      createChildren(child, more_children);
    }
  }

  /**
   * Delete the given workflow from disk.
   *
   * @param w The workflow to delete.
   */
  private void deleteWorkflow(Workflow w) {
    // Files are named by workflow id, e.g. id 7 is stored in 7.xml.
    File f = new File(_directory, w.getWorkflowId().intValue() + ".xml");
    if (f.exists()) {
      if (f.isFile()) {
        f.delete();
      }
    }
  }

  /**
   * Returns true if the item exists in the repository.
   *
   * @param id  The id to check.
   *
   * @return  True if the repository contains the workflow.
   */
  public boolean exists(Id id) {
    return _workflows.containsKey(id);
  }

  /**
   * Returns true if the item exists in the repository.
   *
   * @param name  The name to check.
   *
   * @return  True if the repository contains the workflow.
   */
  public boolean exists(String name) {
    return _workflowsByName.containsKey(name);
  }

  /**
   * Return the workflow with the given id.
   *
   * @param id  The id used to search for the workflow.
   * @return  The workflow with the given id.
   */
  public Workflow get(Id id) {
    return (Workflow) _workflows.get(id);
  }

  /**
   * Return the workflow with the given name.
   *
   * @param name  The name used to search for the workflow.
   * @return  The workflow with the given name.
   */
  public Workflow get(String name) {
    return (Workflow) _workflowsByName.get(name);
  }

  /**
   * Return an iterator of the workflows.
   *
   * @return  An iterator to the workflows.
   */
  public Iterator getWorkflows() {
    return _workflows.values().iterator();
  }

  /**
   * Return an iterator of the workflow Ids.
   *
   * @return  An iterator to the workflow Ids.
   */
  public Iterator getWorkflowIds() {
    return _workflows.keySet().iterator();
  }

  /**
   * Return an iterator of the workflow Names.
   *
   * @return  An iterator to the workflow Names.
   */
  public Iterator getWorkflowNames() {
    return _workflowsByName.keySet().iterator();
  }

  /**
   * Load all the workflows from the repository directory.
   */
  public void loadWorkflows() {
    // Clears the maps but not _nextId, so ids issued earlier are not handed out again.
    _workflows.clear();
    _workflowsByName.clear();
    String files[] = _directory.list();
    for (int i=0; i<files.length; i++) {
      File f = new File(_directory, files[i]);
      try {
        // Each file loads on its own; an I/O failure is printed and the rest still load.
        loadWorkflow(f);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Load a workflow from the given file and add it to the repository.
   *
   * @param f The file to load the workflow from.
   */
  public void loadWorkflow(File f) throws IOException {
    SAXBuilder builder = new SAXBuilder();
    Document doc = null;
    try {
      doc = builder.build(f);
    } catch (JDOMException ex) {
      // Unparsable files are reported and skipped; files whose root is not Workflow are skipped
      // silently.
      ex.printStackTrace();
      return;
    }
    Element root = doc.getRootElement();
    if (!root.getName().equals("Workflow")) {
      return;
    } else {
      Workflow w = new Workflow();
      w.init(root);
      // Keeps new ids above every loaded one: a stored id of 4 makes the next id 5.
      if (w.getWorkflowId().intValue() >= _nextId) {
        _nextId = w.getWorkflowId().intValue() + 1;
      }
      // take care of the workflows children
      Element children = root.getChild("children");
      createChildren(w, children);
      // add keeps the stored workflow id but drops a duplicate id or name, and renumbers the node
      // ids.
      add(w);
    }
  }

  /**
   * Returns the number of workflows in the system.
   *
   * @return  The number of workflows in the system.
   */
  public int numberOfWorkflows() {
    return _workflows.size();
  }

  /**
   * Process all the children of the parent node and add them to the parent.
   *
   * @param n The node to process the children of
   * @param parent The element which will contain the children of the node.
   */
  private void processChildren(Node n, Element parent) {
    Iterator itr = n.getChildren();
    while (itr.hasNext()) {
      Node child = (Node) itr.next();
      Element childElement = child.createElement();
      // Always added, even when empty, because createChildren expects it on reload.
      Element children = new Element("children");
      childElement.addContent(children);
      processChildren(child, children);
      parent.addContent(childElement);
    }
  }

  /**
   *  Remove the given workflow from the repository.
   *
   * @param w  The workflow to remove.
   */
  public void remove(Workflow w) {
    _workflows.remove(w.getWorkflowId());
    _workflowsByName.remove(w.getName());
    // The file is deleted by id even if the workflow was not in the repository.
    deleteWorkflow(w);
  }

  /**
   * Save all the workflows in the repository to disk.
   */
  public void saveWorkflows() {
    Iterator itr = getWorkflows();
    while (itr.hasNext()) {
      Workflow w = (Workflow) itr.next();
      File f = new File(_directory, w.getWorkflowId().intValue() + ".xml");
      try {
        saveWorkflow(w, f);
      } catch (IOException io) {
        // A failed save is printed and the remaining workflows are still written.
        io.printStackTrace();
      }
    }
  }

  /**
   * Save the given workflow to the given file in XML format.
   *
   * @param w The workflow that will be saved to disk.
   * @param f The file to save the workflow.
   */
  public void saveWorkflow(Workflow w, File f) throws IOException {
    // The layout must match loadWorkflow and Workflow.init: name, workflowId, id and children
    // under a Workflow root.
    Element root = new Element("Workflow");
    Document doc = new Document(root);
    // start to fill in the document
    Element name = new Element("name");
    name.addContent(w.getName());
    Element wId = new Element("workflowId");
    wId.addContent("" + w.getWorkflowId().intValue());
    Element id = new Element("id");
    id.addContent("" + w.getId().intValue());
    Element children = new Element("children");
    root.addContent(name);
    root.addContent(wId);
    root.addContent(id);
    root.addContent(children);

    // now process the children
    processChildren(w, children);
    // Two-space indentation with new lines, using the platform line separator.
    XMLOutputter out = new XMLOutputter("  ", true);
    out.setLineSeparator(System.getProperty("line.separator"));

    Writer wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
    try {
      out.output(doc, wr);
    } finally {
      // Closed even when output fails, so the file handle is released.
      wr.close();
    }
  }
}
