/*
 * Serves the user editor's main page. It creates or reuses the session registry, then tests the
 * request for one action at a time, and either redirects to an editor or applies a removal and
 * forwards to home.jsp. Adding or editing a user, group or role stores an Id under metis_user,
 * metis_group or metis_role in the session, and the matching edit servlet reads it back.
 * Navigation, profile editing and each add or edit end the request with a redirect; removals do
 * not.
 */
package metis.user.editor;

import java.io.File;
import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.user.Registry;
import metis.util.Id;

public class HomeController extends HttpServlet {
    /**
     * Set or created by loadRegistry on each request and shared by all of them, which is why doGet
     * is synchronized.
     */
    private Registry _reg;

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        HttpSession s = request.getSession(true);
        // Must run before any handler, since the remove handlers and the edit servlets all rely on
        // the registry being in the session.
        loadRegistry(s);
        
        // Handlers run in a fixed order: navbar, profile, then user, group and role, and the first
        // one that redirects wins. Removals fall through, so one request could run several
        // removals and still reach the forward at the end.
        boolean navbar = handleNavbar(s, request, response);
        if (navbar)
            return;
        
        boolean edit = handleEditProfile(s, request, response);
        if (edit)
           return;
        
        boolean add = handleAddUser(s, request, response);
        if (add)
           return;
        edit = handleEditUser(s, request, response);
        if (edit)
           return;
        handleRemoveUser(s, request);
        
        add = handleAddGroup(s, request, response);
        if (add)
           return;
        edit = handleEditGroup(s, request, response);
        if (edit)
           return;
        handleRemoveGroup(s, request);
        
        add = handleAddRole(s, request, response);
        if (add)
           return;
        edit = handleEditRole(s, request, response);
        if (edit)
           return;
        handleRemoveRole(s, request);
            
        RequestDispatcher r = request.getRequestDispatcher("home.jsp");
        r.forward(request, response);
    }
    
    public boolean handleAddGroup(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String add = request.getParameter("metis:addGroup");
        if (add != null) {
            // Id.NULL_ID replaces any id left from an earlier edit, so the group editor does not
            // reopen a group edited before in this session.
            s.setAttribute("metis_group", Id.NULL_ID);
            response.sendRedirect("edit_group");
            return true;
        }
        return false;
    }
    
    public boolean handleAddRole(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String add = request.getParameter("metis:addRole");
        if (add != null) {
            s.setAttribute("metis_role", Id.NULL_ID);
            response.sendRedirect("edit_role");
            return true;
        }
        return false;
    }
    
    public boolean handleAddUser(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String add = request.getParameter("metis:addUser");
        if (add != null) {
            s.setAttribute("metis_user", Id.NULL_ID);
            response.sendRedirect("edit_user");
            return true;
        }
        return false;
        
    }
    
    public boolean handleEditGroup(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String edit = request.getParameter("metis:editGroup");
        if (edit != null) {
            String group = request.getParameter("metis_group");
            // metis_group is both the request parameter and the session key. The parameter must be
            // a decimal integer, or parseInt throws NumberFormatException before anything is
            // stored.
            Id id = Id.valueOf(Integer.parseInt(group));
            s.setAttribute("metis_group", id);
            response.sendRedirect("edit_group");
            return true;
        }
        return false;
    }
    
    public boolean handleEditProfile(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String edit = request.getParameter("metis:editProfile");
        if (edit != null) {
            response.sendRedirect("edit_profile");
            return true;
        }
        return false;
    }
    
    public boolean handleEditRole(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String edit = request.getParameter("metis:editRole");
        if (edit != null) {
            String role = request.getParameter("metis_role");
            Id id = Id.valueOf(Integer.parseInt(role));
            s.setAttribute("metis_role", id);
            response.sendRedirect("edit_role");
            return true;
        }
        return false;
    }
    
    public boolean handleEditUser(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String edit = request.getParameter("metis:editUser");
        if (edit != null) {
            String user = request.getParameter("metis_user");
            Id id = Id.valueOf(Integer.parseInt(user));
            s.setAttribute("metis_user", id);
            response.sendRedirect("edit_user");
            return true;
        }
        return false;
        
    }
    
    public void handleRemoveGroup(HttpSession s, HttpServletRequest request) {
        String remove = request.getParameter("metis:removeGroup");
        if (remove != null) {
            String group = request.getParameter("metis_group");
            Id id = Id.valueOf(Integer.parseInt(group));
            // Looks the entry up by id and removes it from the in-session registry. No save() is
            // called here.
            _reg.remove(_reg.get(id));
        }
        
    }
    
    public void handleRemoveRole(HttpSession s, HttpServletRequest request) {
        String remove = request.getParameter("metis:removeRole");
        if (remove != null) {
            String role = request.getParameter("metis_role");
            Id id = Id.valueOf(Integer.parseInt(role));
            _reg.remove(_reg.get(id));
        }
        
    }
    
    public void handleRemoveUser(HttpSession s, HttpServletRequest request) {
        String remove = request.getParameter("metis:removeUser");
        if (remove != null) {
            String user = request.getParameter("metis_user");
            Id id = Id.valueOf(Integer.parseInt(user));
            _reg.remove(_reg.get(id));
        }
        
    }
    
    public boolean handleNavbar(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String navbar = request.getParameter("metis:navbar");
        // Removing user_registry means the next request here creates and loads the registry again
        // in loadRegistry.
        if (navbar != null && navbar.equals("Metis Home Page")) {
            s.removeAttribute("user_registry");
            response.sendRedirect("../index.html");
            return true;
        }
        return false;
    }
    
    /**
     * Builds the registry only once per session. The path is the repoDir context init parameter
     * joined with reg; for example, /data gives /data/reg where the separator is a slash. The
     * registry is loaded before being stored under user_registry.
     */
    public void loadRegistry(HttpSession s) {
        _reg = (Registry)s.getAttribute("user_registry");
        if (_reg == null) {
            String repoDir = getServletContext().getInitParameter("repoDir");
            _reg = Registry.getInstance(repoDir + File.separator +"reg");
            _reg.load();
            s.setAttribute("user_registry", _reg);
        }
    }
}
