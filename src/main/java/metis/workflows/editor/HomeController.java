package metis.workflows.editor;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.workflows.Repository;

/**
 * Entry page. It creates the workflow and event repositories once per session, under the same
 * attribute names the editor servlets read.
 */
public class HomeController extends HttpServlet
{
  private String _repoDir = null;

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Obtain the user's session
    HttpSession s = request.getSession(true);

    // Deal with the Workflow Editor navbar
    boolean navbar = handleNavbar (request, response, s);
    if (navbar) return;
    
    // On initial screen, load the workflow and event repositories
    loadWorkflowRepository (s);
    loadEventRepository (s);

    RequestDispatcher r = request.getRequestDispatcher ("home.jsp");
    r.forward (request, response);
  }
  
   // Handle home screen navbar
  public boolean handleNavbar (HttpServletRequest request, HttpServletResponse response, HttpSession s) throws IOException {
    // This page uses the "navbar" parameter, while the editor uses "metis:navbar". Dropping both
    // repositories makes the next visit load them from disk again.
    String navbar = request.getParameter ("navbar");
    if (navbar != null && navbar.equals ("Metis Home Page")) {
      s.removeAttribute ("workflow_repository");
      s.removeAttribute ("event_repository");
      response.sendRedirect ("../index.html");
      return true;
    } else
      return false;
  }
  
  /**
   * Workflows and events are read from the "workflows" and "events" subdirectories of repoDir.
   */
  public void init () throws ServletException {
    _repoDir = getServletContext ().getInitParameter ("repoDir");
  }
  
  /**
   * Loads only when the session has no repository yet; later visits reuse the one in the session.
   */
  public void loadWorkflowRepository (HttpSession s) {
    Repository rep = (Repository)s.getAttribute ("workflow_repository");
    if (null == rep) {
      // Creating the workflow repository and retrieving all workflows
      rep = Repository.getInstance (_repoDir + File.separator + "workflows");
      rep.loadWorkflows ();
      
      // Save the repository (and all workflows) in the HttpSession
      s.setAttribute ("workflow_repository", rep);
    }
  }
  
  public void loadEventRepository (HttpSession s) {
    metis.events.Repository rep = (metis.events.Repository) s.getAttribute ("event_repository");
    if (null == rep) {
      // Creating the event repository and retrieving all events
      rep = metis.events.Repository.getInstance (_repoDir + File.separator + "events");
      rep.loadEvents ();
      
      // Save the repository (and all events) in the HttpSession
      s.setAttribute ("event_repository", rep);
    }
  }

}
