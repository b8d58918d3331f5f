package metis.actions.editor;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.iworkflows.Repository;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.Workflow;

/**
* Edit Controller edits a potential workflow and manages the necessary
* HTML pages and saving actions.  The controller itself is very simple.
* On a get, either load the instantiated workflow from the session or
* from the provided key.  If it exists, deal with each button in turn. 
* Based on the button handling, conduct the correct forwards, sendRedirects,
* or saves.  In particular, if a button is hit that affects an action, then 
* before the redirection it is necessary to add the action to the session
* for access by the next controller.
**/

public class EditController extends HttpServlet
{

   /**
   * The constructor merely calls the super constructor.
   **/

   public EditController ()
   {
      super ();
   }

   /**
    * Put the action list file into the session if it is not there yet.
    **/

   public void addActionFileToSessionIfNeeded (HttpSession s)
   {
      // Only the File is cached here; the file at repoDir/metis-actions.xml is not read.
      File f = (File) s.getAttribute("action_file");
      if (f == null) {
	String repoDir = getServletContext().getInitParameter("repoDir");
	f = new File(repoDir, "metis-actions.xml");
	s.setAttribute("action_file", f);
      }
   }

   /**
    * Load the IWorkflow if possible.
    **/

   public Workflow getIWorkflow(HttpSession s, HttpServletRequest request, Repository rep) {
      // The session copy wins over the request parameter, so an edit in progress continues across
      // requests; a workflow is cached only when it is found.
      Workflow w = (Workflow) s.getAttribute("iworkflow");
      if (w == null) {
	String name = request.getParameter("iworkflow");
	if (name != null) {
	  w = rep.get(name);
	  if (w != null) {
	    s.setAttribute("iworkflow", w);
	  }
	}
      } 
      return w;
   }

   /**
    * Get the workflow (not IWorkflow).
    **/

   public Workflow getWorkflow(HttpServletRequest request, metis.workflows.Repository rep) {
     String name = request.getParameter("workflow");
     if (name != null) {
       return rep.get(name);
     }
     return null;
   }

   /**
    * Load the instantiated repository.
    **/

   public Repository getIWorkflowRepository(HttpSession s) {
     return (Repository) s.getAttribute("iworkflow_repository");
   }

   /**
    * Get the workflow repository.
    **/

   public metis.workflows.Repository getWorkflowRepository(HttpSession s) {
      return (metis.workflows.Repository) s.getAttribute("workflow_repository");
   }

   /**
    * If the "add" button has been hit, then obtain the parameter values and
    * add the action if possible.
    **/

   public void handleAddAction(HttpServletRequest request, HttpServletResponse response, Workflow w) {
     String add = request.getParameter("add");
     if (add != null) {
       String nodeId = request.getParameter("nodeId");
       String action = request.getParameter("action");
       if ((nodeId != null) &&
	   (action != null)) {
	 // A non-numeric nodeId throws, and the node must be an EventNode.
	 Id id = Id.valueOf(Integer.parseInt(nodeId));
	 EventNode n = (EventNode)w.findNode(id);
	 if (n != null) {
	   // The action name is relative to metis.actions, and the class needs a public no-argument
	   // constructor; any failure is printed and the request continues without the action.
	   action = "metis.actions."+action;
	   try {
	     Class c = Class.forName(action);
	     Action a = (Action)c.newInstance();
	     n.addAction(a);
	   } catch (Exception e) {
	     e.printStackTrace();
	   }
	 }
       }
     }
   }

   /**
    * If the Abandon button is hit, the workflow still needs to
    * be reloaded and the object removed from the session.  Then,
    * we sendRedirect to the controller and return true;  Otherwise,
    * return false.
    **/

   public boolean handleCancel(HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep) throws IOException {
      String abandon = request.getParameter("metis:abandon");
      if (abandon != null) {
	// The repository is reloaded before the session copy is dropped, so unsaved in-memory changes
	// are abandoned.
	rep.loadWorkflows();
	s.removeAttribute("iworkflow");
	// The action file is removed so the next edit looks it up again.
	s.removeAttribute("action_file");
	response.sendRedirect("controller");
	return true;
      }
      return false;
   }

   /**
    * Delete an action if the deleteAction button has been hit and
    * the request includes references to an action.
    **/

   public void handleDeleteAction(HttpServletRequest request, HttpServletResponse response, Workflow w) {
      String delete = request.getParameter("deleteAction");
      if (delete != null) {
	String nodeId = request.getParameter("nodeId");
	String actionId = request.getParameter("actionId");
	if ((nodeId != null) &&
	    (actionId != null)) {
	  Id nId = Id.valueOf(Integer.parseInt(nodeId));
	  int aId = Integer.parseInt(actionId);
	  EventNode n = (EventNode)w.findNode(nId);
	  if (n != null) {
	    n.deleteAction(aId);
	  }
	}
      }
   }

  /**
   * Moves an action up by one step in the event node list.
   **/

  public void handleUp(HttpServletRequest request, Workflow w) {
    String up = request.getParameter("metis:up");
    if (up != null) {
      // Missing or non-numeric IDs throw here.
      int aid = Integer.parseInt(request.getParameter("actionId"));
      int nodeId = Integer.parseInt(request.getParameter("nodeId"));
      Id nid = Id.valueOf(nodeId);
      EventNode n = (EventNode)w.findNode(nid);
      Action a = n.getAction(aid);
      // The index is taken before deletion. With [A,B,C,D], moving B down deletes it to give
      // [A,C,D] and inserts it at 2, giving [A,C,B,D].
      int position = n.indexOfAction(a);
      n.deleteAction(aid);
      n.addAction(position-1,a);
    }
  }

  /**
   * Moves an action down one position in the event node.
   **/

  public void handleDown(HttpServletRequest request, Workflow w) {
    String down = request.getParameter("metis:down");
    if (down != null) {
      int aid = Integer.parseInt(request.getParameter("actionId"));
      int nodeId = Integer.parseInt(request.getParameter("nodeId"));
      Id nid = Id.valueOf(nodeId);
      EventNode n = (EventNode)w.findNode(nid);
      Action a = n.getAction(aid);
      int position = n.indexOfAction(a);
      n.deleteAction(aid);
      n.addAction(position+1,a);
    }
  }

   /**
    * If the Delete button is hit, delete the workflow and reload.  sendRedirect
    * back to the controller with true if the button is hit.  Otherwise, false.
    **/

   public boolean handleDelete (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
      String mode = request.getParameter("mode");
      if ((mode != null) &&
	  (mode.equals("Delete Workflow"))) {
	rep.remove(w);
	rep.loadWorkflows();
	s.removeAttribute("iworkflow");
	s.removeAttribute("action_file");
	response.sendRedirect("controller");
	return true;
      }
      return false;
   }

   /**
    * Edit action redirects to the editor of the specified action if the
    * editAction button has been hit and returns true.  Otherwise, return false.
    **/

   public boolean handleEditAction (HttpSession s, HttpServletRequest request, HttpServletResponse response, Workflow w) throws IOException {
      String edit = request.getParameter("editAction");
      if (edit != null) {
	String nodeId = request.getParameter("nodeId");
	String actionId = request.getParameter("actionId");
	if ((nodeId != null) &&
	    (actionId != null)) {
	  Id nId = Id.valueOf(Integer.parseInt(nodeId));
	  int aId = Integer.parseInt(actionId);
	  EventNode n = (EventNode)w.findNode(nId);
	  if (n != null) {
            Action a = n.getAction(aId);
	    if (a != null) {
	      s.setAttribute("action", a);
	      s.setAttribute("event_node", n);
	      response.sendRedirect(a.editor());
	      return true;
	    }
	  }
	}
      }
      return false;
   }

   /**
    * If one of the navigation bar buttons has been hit, then conduct the
    * necessary migration.
    **/

   public boolean handleNavbar (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep) throws IOException {
      String navbar = request.getParameter("navbar");
      if (navbar != null) {
	// we have to reload the repository and remove the workflow
	// from the session
	rep.loadWorkflows();
	s.removeAttribute("iworkflow");
	s.removeAttribute("action_file");
	// The repository is reloaded and the session cleared for any navbar value, before choosing
	// where to redirect.
	if (navbar.equals("Action Editor")) {
	  response.sendRedirect("controller");
	} else if (navbar.equals("Metis Home Page")) {
	  // remove all repository items
	  s.removeAttribute("iworkflow_repository");
	  s.removeAttribute("workflow_repository");
	  s.removeAttribute("event_repository");
	  response.sendRedirect("../index.html");
	}
	return true;
      }
      return false;
   }

   /**
    * Handle the "save" button.
    **/

   public boolean handleSave (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
      String save = request.getParameter("metis:save");
      if (save != null) {
	// OK.  Move to the repository and persist
	rep.add(w);
	rep.saveWorkflows();
	s.removeAttribute("iworkflow");
	s.removeAttribute("action_file");
	response.sendRedirect("controller");
	return true;
      }
      return false;
   }

   /**
    * On a Get, load the workflow, handle the buttons and forward to the
    * edit page.
    **/

   public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      HttpSession s = request.getSession (true);
      Repository iwrep = getIWorkflowRepository(s);
      Workflow iw = getIWorkflow(s, request, iwrep);
      if (iw == null) {
        metis.workflows.Repository wrep = getWorkflowRepository(s); 
        iw = getWorkflow(request, wrep);
        if (iw == null) {
          // something weird, send back to controller and start over
          response.sendRedirect("controller");
          return;
        } else {
          // A workflow from the workflow repository becomes the session's instantiated workflow;
          // the workflow repository is reloaded only after it is taken.
          s.setAttribute("iworkflow", iw);
          // we do this now that we are starting to edit the instantiated
          // workflow
          wrep.loadWorkflows();
        }
      }
      // do the navbar if needed
      boolean navbar = handleNavbar(s, request, response, iwrep);
      // Navbar, cancel, save and delete each redirect, so each must return before anything else
      // writes to the response.
      if (navbar) {
	return;
      }
      // do the cancel if needed
      boolean cancelled = handleCancel(s, request, response, iwrep);
      if (cancelled) {
	return;
      }
      // do the save if requested
      boolean saved = handleSave(s, request, response, iwrep, iw);
      if (saved) {
         return;
      }
      // do the delete if requested
      boolean deleted = handleDelete(s, request, response, iwrep, iw);
      if (deleted) {
	return;
      }
      // do the delete action if requested -- can happen with an add
      handleAddAction(request, response, iw);
      handleDeleteAction(request, response, iw);
      handleUp(request, iw);
      handleDown(request, iw);
      // do the edit action if requested
      boolean edited = handleEditAction(s, request, response, iw);
      if (edited) {
	return;
      }
      // we have to reset the caches
      response.setHeader ("Cache-Control", "no-cache");
      response.setDateHeader ("Expires", System.currentTimeMillis ());
      // load the action list before forwarding
      addActionFileToSessionIfNeeded(s);
      // forward
      RequestDispatcher r = request.getRequestDispatcher ("edit.jsp");
      r.forward (request, response);
   }

}
