/*
 * Manages the list of profile item names for the user editor. doGet first checks navigation, then
 * cancel and save, each of which redirects and ends the request. Otherwise it applies an add or
 * remove of an item and forwards to editProfile.jsp. Item changes go through static Profile
 * methods and are written out at once with save() then load() on the session registry.
 */
package metis.user.editor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.user.Profile;
import metis.user.Registry;

public class EditProfileController extends HttpServlet {
    /**
     * Set from session attribute user_registry at the start of each request. doGet is synchronized
     * because this field is shared across requests.
     */
    private Registry _reg;

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        HttpSession s = request.getSession(true);
        loadRegistry(s);
        // Navigation is checked first, so it wins over any other button sent in the same request.
        boolean navbar = handleNavbar(s, request, response);
        if (navbar)
            return;
        boolean cancelled = handleCancel(s, request, response);
        if (cancelled)
            return;
        boolean saved = handleSave(s, request, response);
        if (saved)
            return;
        handleAddItem(request);
        handleRemoveItem(request);
        
        RequestDispatcher r = request.getRequestDispatcher("editProfile.jsp");
        r.forward(request, response);
    }
    
    public void handleAddItem(HttpServletRequest request) {
        String add = request.getParameter("metis:addItem");
        if (add != null) {
            String item = request.getParameter("add_profile_item");
            // add_profile_item must be present once metis:addItem is sent, since equals is called
            // on it. The item called name is refused because every user already has one.
            if (item.equals("name")) {
                request.setAttribute("metisException", "Each user already has a name.");
                return;
            }
            // Profile.addItem is static, so the change applies to the item list shared by all
            // profiles, not to one user.
            Profile.addItem(item);
            _reg.save();
            _reg.load();
        }
    }
    
    public boolean handleCancel(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String abandon = request.getParameter("metis:abandon");
        if (abandon != null) {
            _reg.load();
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public boolean handleNavbar(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String navbar = request.getParameter("metis:navbar");
        if (navbar != null) {
            // Leaving for the home page removes the registry from the session, so HomeController
            // creates and loads a new one next time. Any other navbar value falls through
            // unhandled.
            if (navbar.equals("Metis Home Page")) {
                s.removeAttribute("user_registry");
                response.sendRedirect("../index.html");
                return true;
            }
            else if (navbar.equals("User Editor")) {
                response.sendRedirect("controller");
                return true;            
            }
        }
        return false;
    }
    
    public void handleRemoveItem(HttpServletRequest request) {
        String remove = request.getParameter("metis:removeItem");
        if (remove != null) {
            String item = request.getParameter("remove_profile_item");
            Profile.removeItem(item);
            _reg.save();
            _reg.load();
        }
    }
    
    /**
     * Saves the registry and redirects. Item adds and removes from earlier requests were already
     * saved when they were made.
     */
    public boolean handleSave(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String save = request.getParameter("metis:save");
        if (save != null) {
            _reg.save();
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public void loadRegistry(HttpSession s) {
        _reg = (Registry)s.getAttribute("user_registry");
    }
}
