package metis.actions.editor;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.parameters.Parameter;

/**
* The Parameter Controller is used to edit an action's parameters.
* Subclasses override the session, parameter and edit hooks and the
* JSP page to customize the editing for a page type.
**/

public class ParamController extends HttpServlet
{

   /**
    * A constructor, which initializes the underlying HttpServlet.
    **/

   public ParamController ()
   {
      super ();
   }

   /**
    * Initialize the controller.
    **/

   public void init () throws ServletException {
   }

   /**
    * Get the name of the JSP page to forward to.
    **/

    public String getJspPage () {
      // Subclasses override this to use their own page.
      return "param.jsp";
    }

  /**
   * The method to handle edits specific to the page.
   **/

   public void handleEdits (HttpSession s, HttpServletRequest request, Action a) {
    // handle any edits specific to the page type here
   }

   /**
    * Handle the cancel button.
    **/

   public boolean handleCancel (HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
      String abandon = request.getParameter("metis:abandon");
      if (abandon != null) {
	s.removeAttribute("action");
	s.removeAttribute("event_node");
	response.sendRedirect("edit_controller");
	return true;
      }
      return false;
   }

   /**
    * The method to handle parameter initialization.
    **/

   public void handleParameterInitialization (Action a) {
     Iterator itr = a.getParameters();
     while (itr.hasNext()) {
       Parameter p = (Parameter) itr.next();
       initializeParameter(p);
     }
   }

   /**
    * Save the action parameters and return back to the Edit Controller.
    **/

   public boolean handleSave (HttpSession s, HttpServletRequest request, HttpServletResponse response, Action a) throws IOException {
      String save = request.getParameter("metis:save");
      if (save != null) {
	// update the parameters
        a.handleHttpRequest(request);
	s.removeAttribute("action");
	s.removeAttribute("event_node");
	response.sendRedirect("edit_controller");
	return true;
      }
      return false;
   }

   /**
    * The method to handle session initialization.
    **/

   public void handleSessionInitialization (HttpSession s) {
     // deal with any shared session variables here
   }

   /**
    * Initialize a parameter specific to that page type.
    **/

   public void initializeParameter (Parameter p) {
   }

   /**
   * Handle a get request for a specific page type, one request at a
   * time, as subclasses keep the session's event in a field.  Without
   * an action to edit, go back to the Edit Controller.
   **/

   public synchronized void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
   {
      HttpSession s = request.getSession (true);
      Action a = (Action)s.getAttribute ("action");
      // Without an action in the session there is nothing to edit.
      if (a == null) {
         response.sendRedirect("edit_controller");
         return;
      }
      // initialize specific to the page type
      handleSessionInitialization(s);
      handleParameterInitialization(a);
      // handle the cancel option
      boolean cancelled = handleCancel(s, request, response);
      if (cancelled) {
         return;
      }
      // handle save
      boolean saved = handleSave(s, request, response, a);
      if (saved) {
         return;
      }
      // handle page specific edits
      handleEdits(s, request, a);
      // reset the caches -- we must do this before forwarding!
      response.setHeader ("Cache-Control", "no-cache");
      response.setDateHeader ("Expires", System.currentTimeMillis ());
      // forward to the page
      RequestDispatcher r = request.getRequestDispatcher (getJspPage());
      r.forward (request, response);
   }

   /**
    * A method to update parameters.
    **/

    public void updateParameters(HttpServletRequest request, Action a) {
      a.handleHttpRequest(request);
      // Values are read first, and then the hooks run again on the updated parameters.
      handleParameterInitialization(a);
    }

}
