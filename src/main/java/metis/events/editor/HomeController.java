package metis.events.editor;

import java.io.File;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.events.Repository;

public class HomeController extends HttpServlet {
    
    // controller for the home page.
    // need to retrieve the currently available events from the
    // event repository, and display them in the view page.
    public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException, java.io.IOException {
        HttpSession s = request.getSession(true);
        // The repository is loaded before navbar handling, so it is built even for a request that
        // then removes it.
        loadRepository(s);
        boolean navbar = handleNavbar(request,response,s);
        if (navbar) {
            return;
        }
        
        RequestDispatcher r = request.getRequestDispatcher("home.jsp");
        r.forward(request,response);
    }
    
    // if the request is a navbar request, which is a "Metis Home Page"
    // remove the repository object from the session, and go to the
    // metis home page.
    public boolean handleNavbar(HttpServletRequest request, HttpServletResponse response, HttpSession s) 
        throws java.io.IOException {
        boolean ret_value = false;
        String navbar = request.getParameter("navbar");
        if (navbar != null) {
            if (navbar.equals("Metis Home Page")) {
                s.removeAttribute("event_repository");
                response.sendRedirect("../index.html");
                return true;
            }
        }
        // ret_value is never changed, so any request that is not a home request returns false.
        return ret_value;
    }
    
    // load the repository object
    public void loadRepository(HttpSession s) {
        Repository rep = (Repository)s.getAttribute("event_repository");
        // The repository is built once per session and reused afterwards without reading storage
        // again. With repoDir "/data/metis" on Unix the path is "/data/metis/events".
        if (rep == null) {        
        // load repository
            String repoDir = getServletContext().getInitParameter("repoDir");
            rep = Repository.getInstance(repoDir + File.separator + "events");
            rep.loadEvents();
            s.setAttribute("event_repository",rep);
        }        
    }
}
