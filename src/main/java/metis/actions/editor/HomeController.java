package metis.actions.editor;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.iworkflows.Repository;

/**
 * The Home Controller simply forwards to a home page with nav bar support.
 **/

public class HomeController extends HttpServlet
{

   private String _repoDir = null;
   
   /**
    * On a get, just forward but clean up the session in case of navbar
    * return.  We also add repositories if necessary.
    **/

   public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      HttpSession s = request.getSession (true);
      // load the repositories
      loadWorkflowRepository(s);
      // Each repository is loaded once per session and reused from the session on later requests.
      loadInstantiatedRepository(s);
      loadEventRepository(s);
      // Repositories are loaded before the navbar check, so a home-page redirect loads them and
      // then drops them.
      boolean navbar = handleNavbar(request, response, s);
      if (navbar) {
	 return;
      }
      RequestDispatcher r = request.getRequestDispatcher ("home.jsp");
      r.forward (request, response);
   }

   /**
    * Handle the navbar directives.  If nothing is done, return false.
    **/

   public boolean handleNavbar (HttpServletRequest request, HttpServletResponse response, HttpSession s) throws IOException {
      // This reads "metis:navbar", while EditController reads "navbar".
      String navbar = request.getParameter("metis:navbar");
      if ((navbar != null) &&
	  (navbar.equals("Metis Home Page"))) {
	s.removeAttribute("event_repository");
	s.removeAttribute("workflow_repository");
	s.removeAttribute("iworkflow_repository");
	response.sendRedirect("../index.html");
	return true;
      }
      return false;
   }

   /**
    * Obtain the repository directory.
    **/

   public void init () throws ServletException {
      // The value is read once; the three repository paths are subdirectories of it.
      _repoDir = getServletContext().getInitParameter("repoDir");
   }

   /**
    * Add the iworkflows if needed to the session.
    **/

   public void loadInstantiatedRepository(HttpSession s) {
      Repository rep = (Repository)s.getAttribute("iworkflow_repository");
      if (rep == null) {
        rep = Repository.getInstance(_repoDir+File.separator+"iworkflows");
        rep.loadWorkflows();
        s.setAttribute("iworkflow_repository", rep);
      }
   }

   /**
    * Add the repository if needed.
    **/

   public void loadWorkflowRepository(HttpSession s) {
      metis.workflows.Repository rep = (metis.workflows.Repository)s.getAttribute("workflow_repository");
      if (rep == null) {
        rep = metis.workflows.Repository.getInstance(_repoDir+File.separator+"workflows");
        rep.loadWorkflows();
        s.setAttribute("workflow_repository", rep);
      }
   }

   /**
    * Add the event repository if needed.
    **/

   public void loadEventRepository(HttpSession s) {
      metis.events.Repository rep = (metis.events.Repository)s.getAttribute("event_repository");
      if (rep == null) {
	rep = metis.events.Repository.getInstance(_repoDir+File.separator+"events");
	rep.loadEvents();
	s.setAttribute("event_repository", rep);
      }
   }

}
