/*
 * Keeps an in-memory collection of workflows for one directory, indexed by workflow id and by name
 * in two sorted maps, and stores each workflow as an XML file named after its id. loadWorkflows
 * clears both maps and rebuilds them from every file in the directory. loadWorkflow parses one
 * file, rebuilds its node tree with createChildren and registers it through add. saveWorkflow
 * writes the tree back out in the same nested layout using processChildren. The _nextId counter is
 * shared by add and loadWorkflow, so new ids come after every id that has been loaded.
 */
package metis.iworkflows;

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
import metis.workflows.Node;
import metis.workflows.Workflow;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**  this class represents a collection of workflows.
*
*/
public class Repository {
    // maps of workflows by id
    private SortedMap _workflows; // Map<Id,Workflow>

    // map of workflows by name
    private SortedMap _workflowsByName; // Map<String,Workflow>

    /**
     * Next id given to a workflow added with Id.NULL_ID. loadWorkflow raises it past each loaded
     * id, and loadWorkflows never resets it.
     */
    private int _nextId;

    /**
     * Directory that holds one workflowId.xml file per stored workflow.
     */
    private File _directory;

    /**
     * Cache of instances keyed by directory File, so getInstance returns the same object for the
     * same pathname.
     */
    private static Map _repositories;

    static {
        _repositories = new HashMap();
    }
    /**
     * The constructor is private, so instances come only from getInstance and its cache.
     */
    private Repository(File directory) {
        _workflows=new TreeMap();
        _workflowsByName=new TreeMap();
        _nextId = 0;
        _directory = directory;
    }

    public static Repository getInstance(String directory) {
        if (directory == null) {
            throw new
                IllegalArgumentException("Repository.getInstance: directory cannot be null");
        }
        return getInstance(new File(directory));
    }

    public static Repository getInstance(File directory) {
        if (directory == null) {
            throw new
                IllegalArgumentException("Repository.getInstance: directory cannot be null");
        }
        // A path that is not an existing directory returns null rather than throwing, and nothing
        // is cached, so callers must check for null.
        if (directory.isDirectory()) {
            if (_repositories.containsKey(directory)) {
                return (Repository)_repositories.get(directory);
            } else {
                Repository repo = new Repository(directory);
                _repositories.put(directory,repo);
                return repo;
            }
        } else {
            return null;
        }
    }

    // add the workflow w to the repository
    public void add(Workflow w) {
        // An unset id takes the counter value; for example, _nextId 4 gives id 4 and leaves the
        // counter at 5. The counter advances even when the workflow is then rejected.
        if (w.getWorkflowId() == Id.NULL_ID) {
            w.setWorkflowId(Id.valueOf(_nextId++));
        }
        // The workflow is inserted only when both its id and its name are free, which keeps the
        // two maps in step. A duplicate is dropped silently.
        if ((!_workflows.containsKey(w.getWorkflowId()))
            && (!_workflowsByName.containsKey(w.getName()))) {
            _workflows.put(w.getWorkflowId(),w);
            _workflowsByName.put(w.getName(),w);
        }
    }

    public boolean contains(Id id) {
        return get(id) != null;
    }

    public boolean contains(String name) {
        return get(name) != null;
    }

    // builds child nodes from the element's children, instantiating each
    // by its element name as a class in metis.workflows
    public void createChildren(Node parent, Element children) throws IOException {
        List kids = children.getChildren();
        Iterator itr = kids.iterator();
        while (itr.hasNext()) {
            Element kid = (Element)itr.next();
            // An element named X is instantiated as class metis.workflows.X through its
            // no-argument constructor, and any failure becomes an IOException.
            String name = "metis.workflows." + kid.getName();
            Node child = null;
            try {
                Class c = Class.forName(name);
                child = (Node)c.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("cannot create node " + name);
            }
            // Each node is initialised from its own element and attached to its parent, then its
            // nested children element is walked, building the tree depth-first.
            child.init(kid);
            parent.addChild(child);
            Element more_children = kid.getChild("children");
            createChildren(child,more_children);
        }
    }

    public Iterator getWorkflows() {
        return _workflows.values().iterator();
    }

    public Iterator getWorkflowIds() {
        return _workflows.keySet().iterator();
    }

    public Iterator getWorkflowNames() {
        return _workflowsByName.keySet().iterator();
    }

    public Workflow get(Id id) {
        return (Workflow)_workflows.get(id);
    }

    public Workflow get(String name) {
        return (Workflow)_workflowsByName.get(name);
    }

    public void loadWorkflows() {
        _workflows.clear();
        _workflowsByName.clear();
        String[] files = _directory.list();
        for (int i=0;i<files.length;i++) {
            File f = new File(_directory,files[i]);
            try {
                // A file that fails is logged and skipped, so the remaining files still load.
                loadWorkflow(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



    public void loadWorkflow(File f) throws IOException {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try {
            doc = builder.build(f);
        } catch (JDOMException ex) {
            ex.printStackTrace();
            return;
        }
        Element root = doc.getRootElement();
        // Files whose root element is not workflow are ignored without an error.
        if (!root.getName().equals("workflow")) {
            return;
        }
        Workflow w = new Workflow();
        w.init(root);
        //update _nextId if necessary
        if (w.getWorkflowId().intValue() >= _nextId) {
            _nextId = w.getWorkflowId().intValue() + 1;
        }
        Element children = root.getChild("children");
        createChildren(w,children);
        // add drops this workflow if an earlier file already supplied its id or name.
        this.add(w);
    }

    public int numberOfWorkflows() {
        return _workflows.size();
    }

    private void processChildren(Node n,Element parent) {
        Iterator itr = n.getChildren();
        while (itr.hasNext()) {
            Node child=(Node)itr.next();
            // Each child becomes an element that holds its own children element, filled
            // recursively before it is attached to parent. This is the layout createChildren reads
            // back.
            Element childElement = child.createElement();
            Element children = new Element("children");
            childElement.addContent(children);
            processChildren(child,children);
            parent.addContent(childElement);
        }
    }

    public void remove(Workflow w) {
        _workflows.remove(w.getWorkflowId());
        _workflowsByName.remove(w.getName());
        // The file on disk is deleted straight away, not at the next save.
        deleteWorkflow(w);
    }

    private void deleteWorkflow(Workflow w) {
        // The name matches the one saveWorkflows writes; for example, workflowId 5 maps to 5.xml.
        File f=new File(_directory,w.getWorkflowId().intValue() + ".xml");
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }

    public void saveWorkflows() {
        // Every workflow is rewritten in id order, and a failure on one file is logged without
        // stopping the others.
        Iterator itr = getWorkflows();
        while (itr.hasNext()) {
            Workflow w=(Workflow)itr.next();
            //save workflow w
            File f=new File(_directory,w.getWorkflowId().intValue() + ".xml");
            try {
                saveWorkflow(w,f);
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    public void saveWorkflow(Workflow w,File f) throws IOException {
        Element root = new Element("workflow");
        Document doc = new Document(root);
        Element name = new Element("name");
        name.addContent(w.getName());
        Element wId = new Element("workflowId");
        wId.addContent(w.getWorkflowId().intValue() + "");
        Element id = new Element("id");
        id.addContent(w.getId().intValue() + "");
        Element children = new Element("children");
        root.addContent(name);
        root.addContent(wId);
        root.addContent(id);
        root.addContent(children);
        // process children
        processChildren(w,children);
        // The output is indented by two spaces with the platform line separator and encoded as
        // UTF-8, and the finally block closes the writer even when output fails.
        XMLOutputter out = new XMLOutputter("  ",true);
        out.setLineSeparator(System.getProperty("line.separator"));
        Writer wr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
        try {
            out.output(doc,wr);
        } finally {
            wr.close();
        }

    }
}
