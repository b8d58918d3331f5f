/*
 * Servlet for renaming the workflow being edited. It needs the workflow and workflow_repository
 * session attributes, set by EditController and HomeController, and without either it sends the
 * user back to controller. A rename or cancel submission ends with a redirect to controller, and
 * any other request shows rename.jsp.
 */
package metis.workflows.editor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.workflows.Repository;
import metis.workflows.Workflow;

public class RenameController extends HttpServlet
{
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    HttpSession s = request.getSession(true);
    Workflow w = (Workflow)s.getAttribute ("workflow");
    if (w == null) {
      response.sendRedirect ("controller");
      return;
    }

    Repository rep = (Repository)s.getAttribute ("workflow_repository");
    if (rep == null) {
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return;
    }
    
    // Did the user want to go back?
    boolean cancelled = handleCancel (s, request, response);
    if (cancelled) return;
    
    // Did the user request a rename?
    boolean saved = handleRename (s, request, response, rep, w);
    if (saved) return;

    // Before forwarding to the rename page, set the no-cache headers
    response.setHeader ("Cache-Control", "no-cache");
    // Setting Expires to the current time, together with Cache-Control, marks the form as stale at
    // once, so the browser fetches it again.
    response.setDateHeader ("Expires", System.currentTimeMillis());
    RequestDispatcher r = request.getRequestDispatcher ("rename.jsp");
    r.forward (request, response);
  }

  /**
   * Unlike the editor's cancel, this does not reload the repository.
   */
  public boolean handleCancel (HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
    String abandon = request.getParameter ("metis:abandon");
    if (abandon != null) {
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }
    
  /**
   * The name changes only if it is non-blank and not already in the repository; the repository is
   * then written and reloaded. Whether or not the name is accepted, the session workflow is
   * cleared and the user is returned to controller.
   */
  public boolean handleRename (HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Workflow w) throws IOException {
    String save = request.getParameter ("metis:rename");
    if (null != save) {
      String new_workflow = request.getParameter ("metis:new_workflow");
      if (new_workflow != null && !new_workflow.trim ().equals ("") && !rep.contains (new_workflow)) {
        w.setName (new_workflow);
        rep.saveWorkflows ();
        rep.loadWorkflows ();
      }
      s.removeAttribute ("workflow");
      response.sendRedirect ("controller");
      return true;
    }
    return false;
  }
  
}
