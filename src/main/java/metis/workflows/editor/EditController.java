/*
 * Servlet for the workflow editor page. Each GET works on one Workflow kept in the session under
 * workflow, using the workflow_repository attribute that HomeController stores. doGet runs the
 * page-level handlers in a fixed order; the first that returns true has already redirected, and
 * the request ends there. Otherwise each node edit (add, delete, set type, up, down) is applied if
 * its parameter is present, changing the session workflow in place, and the request is forwarded
 * to edit.jsp.
 */
package metis.workflows.editor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.ForkNode;
import metis.workflows.Node;
import metis.workflows.Repository;
import metis.workflows.Workflow;

public class EditController extends HttpServlet
{
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Obtain the user's session
    HttpSession s = request.getSession(true);

    Repository wrep = getWorkflowRepository (s);
    
    Workflow w = getWorkflow (s, request, response, wrep);
    // If no current workflow is available, they may be creating one.
    if (w == null) {
      w = handleCreate (s, request, wrep);
      // If no workflow found, redirect to controller and abort
      if (w == null) {
        response.sendRedirect ("controller");
        return;
      }
    }
    
    // Deal with the Workflow Editor nav bar
    boolean navbar = handleNavbar (s, request, response, wrep);
    // Each of these checks ends the request after a redirect when it returns true, so at most one
    // of them acts, and then none of the node edits below run.
    if (navbar) return;
    
    // Did the user abandon their changes?
    boolean cancelled = handleCancel (s, request, response, wrep);
    if (cancelled) return;
    
    // Did the user request a save?
    boolean saved = handleSave (s, request, response, wrep, w);
    if (saved) return;
    
    // Did the user request a delete workflow?
    boolean deleted = handleDelete (s, request, response, wrep, w);
    if (deleted) return;
    
    // Did the user duplicate the workflow?
    boolean duplicated = handleDuplicate (s, request, response, wrep, w);
    if (duplicated) return;

    // Did the user choose to rename the workflow?
    boolean renamed = handleRename (s, request, response, w);
    if (renamed) return;

    // Handle adding a node
    handleAddNode (request, w);
    
    // Handle deleting a node
    handleDeleteNode (request, w);
    
    // Handle setting the type of a FORK join
    handleSetType (request, w);

    // Handle moving a node up
    handleUp (request, w);
    
    // Handle moving a node down
    handleDown (request, w);
    
    // Reached only when no redirect was sent. Several node edits can run in one request, in the
    // order above, and edit.jsp then shows the changed session workflow.
    RequestDispatcher r = request.getRequestDispatcher ("edit.jsp");
    r.forward (request, response);
  }
  
  public metis.events.Repository getEventRepository (HttpSession s) {
    return (metis.events.Repository)s.getAttribute ("event_repository");
  }
  
  /**
   * The workflow already in the session wins, and only when it is absent is the workflow parameter
   * used. A name the repository does not know starts a new, unsaved Workflow with that name.
   * Returns null only for a missing or blank parameter, which lets doGet try handleCreate.
   */
  public Workflow getWorkflow (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep) throws IOException {
    Workflow w = (Workflow)s.getAttribute ("workflow");
    if (null == w) {
      String name = request.getParameter ("workflow");
      if (null == name || name.trim ().equals (""))
        return null;
      w = rep.get (name);
      if (null == w) {  // not found in the repo, start a new workflow with that name
        w = new Workflow ();
        w.setName (name);
      }
      s.setAttribute ("workflow", w);
    }
    return w;
  }

  public Repository getWorkflowRepository (HttpSession s) {
    return (Repository) s.getAttribute ("workflow_repository");
  }

  /**
   * nodeId names the parent, found by findNode, and the new node is handed to that parent's
   * addChild.
   */
  public void handleAddNode (HttpServletRequest request, Workflow w) {
    String add = request.getParameter ("metis:add");
    if (null != add) {
      String nodeId = request.getParameter ("nodeId");
      Id id = Id.valueOf (Integer.parseInt (nodeId));
      Node n = w.findNode (id);
      String nodeType = request.getParameter ("nodeType");
      Node child = null;
      try {
        Class c = Class.forName ("metis.workflows." + nodeType);
        child = (Node) c.newInstance ();
      } catch (Exception e) {
        // if we were unable to do a Class.forName, assume the type is really a numerical
        // Event Id.  This allows us to support multiple events with the same name but
        // different numerical eventIds.
        Id eId = Id.valueOf (Integer.parseInt (nodeType));
        child = new EventNode ();
        ((EventNode) child).setEventId (eId);
      }
      n.addChild (child);
    }
  }

  /**
   * Reloads the repository's workflows and drops the session workflow, so the next visit to the
   * editor fetches the workflow from the repository again.
   */
  public boolean handleCancel (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep) throws IOException {
    String abandon = request.getParameter ("metis:abandon");
    if (abandon != null) {
      rep.loadWorkflows ();
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }
  
  /**
   * Acts only on the Create Workflow action with a non-blank name the repository does not contain;
   * in any other case it returns null and doGet redirects to controller. The new workflow goes
   * only into the session, not into the repository, until it is saved.
   */
  public Workflow handleCreate (HttpSession s, HttpServletRequest request, Repository rep) throws IOException {
    String action = request.getParameter ("metis:action");
    if (action == null || !action.equals ("Create Workflow"))
      return null;
    String new_workflow = request.getParameter ("metis:new_workflow");
    if (null == new_workflow || new_workflow.trim ().equals (""))
      return null;
    if (rep.contains (new_workflow))
      return null;
    // go ahead and create a new workflow
    Workflow w = new Workflow ();
    w.setName (new_workflow);
    s.setAttribute ("workflow", w);
    return w;
  }

  /**
   * Removes w from the repository, reloads the repository, and clears the session workflow before
   * redirecting.
   */
  public boolean handleDelete (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
    String action = request.getParameter ("metis:action");
    if (action != null && action.equals ("Delete Workflow")) {
      rep.remove (w);
      rep.loadWorkflows ();
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }

  /**
   * Detaches the node named by nodeId from its own parent.
   */
  public void handleDeleteNode (HttpServletRequest request, Workflow w) {
    String delete = request.getParameter ("metis:delete");
    if (null != delete) {
      String nodeId = request.getParameter ("nodeId");
      Id id = Id.valueOf (Integer.parseInt (nodeId));
      Node n = w.findNode (id);
      Node p = n.getParent ();
      p.removeChild (n);
    }
  }

  /**
   * Moves a node one place earlier by removing it and inserting it again: at index 2 it is
   * removed, then added at index 1, ahead of the sibling that was at index 1.
   */
  public void handleUp (HttpServletRequest request, Workflow w) {
    String up = request.getParameter ("metis:up");
    if (null != up) {
      String nodeId = request.getParameter ("nodeId");
      Id id = Id.valueOf (Integer.parseInt (nodeId));
      Node n = w.findNode (id);
      Node parent = n.getParent ();
      int position = parent.indexOfChild (n);
      parent.removeChild (n);
      parent.addChild (position - 1, n);
    }
  }

  /**
   * Same remove-and-insert as handleUp: at index 2 the node is removed and added at index 3, which
   * puts it after the sibling that was at index 3.
   */
  public void handleDown (HttpServletRequest request, Workflow w) {
    String down = request.getParameter ("metis:down");
    if (null != down) {
      String nodeId = request.getParameter ("nodeId");
      Id id = Id.valueOf (Integer.parseInt (nodeId));
      Node n = w.findNode (id);
      Node p = n.getParent ();
      int position = p.indexOfChild (n);
      p.removeChild (n);
      p.addChild (position + 1, n);
    }
  }

  /**
   * Copies w with Node.copy and chooses a name the repository reports as not existing. It then
   * adds the copy, saves the repository's workflows and clears the session workflow before
   * redirecting.
   */
  public boolean handleDuplicate (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
    String action = request.getParameter ("metis:action");
    if (action != null && action.equals ("Duplicate Workflow")) {
      Workflow wc = (Workflow) Node.copy (w);
      String name = wc.getName ();
      // Plan becomes Plan (copy), and Plan (copy) becomes Plan (copy) 1. Plan (copy) 2, if taken,
      // is bumped to Plan (copy) 3, then 4, until the name is free.
      int position = name.indexOf ("(copy)");
      if (position == -1) {
        name = name + " (copy)";
      } else {
        int space = name.indexOf (" ", position);
        if (space == -1) {
          name = name + " 1";
        } else {
          // bump the trailing copy number until the name is free
          int num;
          while (rep.exists (name)) {
            String number = name.substring (space + 1);
            num = Integer.parseInt (number);
            num++;
            name = name.substring (0, space) + " " + num;
          }
        }
      }
      // an earlier copy may have the name: number this one until it is free
      String copy = name;
      // For example, if Plan (copy) is taken, this tries Plan (copy) 1, then Plan (copy) 2.
      for (int num = 1; rep.exists (name); num++) {
        name = copy + " " + num;
      }
      wc.setName (name);
      rep.add (wc);
      rep.saveWorkflows ();
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }
  
  /**
   * Any non-null value reloads the workflows, drops the session workflow and returns true.
   * Workflow Editor goes back to controller. Metis Home Page also removes both repositories from
   * the session, so HomeController loads them again on the next visit.
   */
  public boolean handleNavbar (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep) throws IOException {
    String navbar = request.getParameter ("metis:navbar");
    if (navbar != null) {
      rep.loadWorkflows ();
      s.removeAttribute ("workflow");
      if (navbar.equals ("Workflow Editor")) {
        response.sendRedirect ("controller");
      } else if (navbar.equals ("Metis Home Page")) {
        s.removeAttribute ("workflow_repository");
        s.removeAttribute ("event_repository");
        response.sendRedirect ("../index.html");
      }
      return true;
    } else
      return false;
  }
  
  /**
   * Only redirects; the workflow stays in the session because RenameController reads it from
   * there.
   */
  public boolean handleRename (HttpSession s, HttpServletRequest request, HttpServletResponse response, Workflow w) throws IOException {
    String action = request.getParameter ("metis:action");
    if (action != null && action.equals ("Rename Workflow")) {
      response.sendRedirect ("rename_controller");
      return true;
    }
    return false;
  }
  
  /**
   * Adds the session workflow to the repository and writes all of the repository's workflows, then
   * clears the session workflow so the next visit starts fresh.
   */
  public boolean handleSave (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
    String save = request.getParameter ("metis:save");
    if (null != save) {
      rep.add (w);
      rep.saveWorkflows ();
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }

  /**
   * nodeId must name a ForkNode, since the result is cast to one; forkType is passed unchanged to
   * setType.
   */
  public void handleSetType (HttpServletRequest request, Workflow w) {
    String set = request.getParameter ("metis:set");
    if (null != set) {
      String nodeId = request.getParameter ("nodeId");
      String forkType = request.getParameter ("forkType");
      Id id = Id.valueOf (Integer.parseInt (nodeId));
      ForkNode n = (ForkNode)w.findNode (id);
      n.setType (forkType);
    }
  }
  
}
