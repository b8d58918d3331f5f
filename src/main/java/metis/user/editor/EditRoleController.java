/*
 * Edits one role of the session's shared registry. doGet reads the role id from session attribute
 * metis_role, then cancels, saves, or forwards to editRole.jsp. Saving checks the name, binds the
 * role to the registry entry whose id is in the binding parameter, adds the role and saves the
 * registry. Cancel and a successful save clear metis_role and redirect.
 */
package metis.user.editor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.user.Entry;
import metis.user.Registry;
import metis.user.Role;
import metis.util.Id;

public class EditRoleController extends HttpServlet {
    /**
     * Shared by all requests to this servlet, so doGet is synchronized while the field is set and
     * used.
     */
    private Registry _reg;

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        HttpSession s = request.getSession(true);
        loadRegistry(s);
        //get the id of the loaded role
        Id rId = (Id)s.getAttribute("metis_role");
        // r is null when the registry returns null for the id, as for Id.NULL_ID from an add.
        // handleSave then makes a new Role.
        Role r = (Role)_reg.get(rId);
        
        boolean cancelled = handleCancel(s, request, response);
        // Both handlers redirect when they return true, so the forward must be skipped.
        if (cancelled)
            return;
        
        boolean saved = handleSave(s, request, response, r);
        if (saved)
            return;
        
        RequestDispatcher rd = request.getRequestDispatcher("editRole.jsp");
        rd.forward(request, response);
    }
    
    public boolean handleCancel(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String abandon = request.getParameter("metis:abandon");
        if (abandon != null) {
            _reg.load();
            s.removeAttribute("metis_role");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public boolean handleSave(HttpSession s, HttpServletRequest request, HttpServletResponse response, Role r) throws IOException {
        String save = request.getParameter("metis:save");
        if (save != null) {
            if (r == null) {
                r = new Role();
            }
           
            // A rejected name returns false before binding or adding. doGet then forwards back to
            // the page with metisException set.
            boolean go = saveName(request, r);
            if (!go)
                return false;

            try {
                String binding = request.getParameter("binding");
                // The catch covers parseInt, _reg.get and bind alike. For example, a binding of
                // "abc" throws NumberFormatException here and the role is saved unbound.
                Id id = Id.valueOf(Integer.parseInt(binding));
                Entry e = _reg.get(id);
                r.bind(e);
            }
            catch (Exception e) { // missing or invalid binding: leave the role unbound
                r.bind(null);
            }
            _reg.add(r);
            _reg.save();
            s.removeAttribute("metis_role");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public void loadRegistry(HttpSession s) {
        _reg = (Registry)s.getAttribute("user_registry");        
    }
    
    /**
     * Names that are blank after trimming are refused. An unchanged name skips the registry, and
     * changeRoleName returning false means the name is taken. Errors go to metisException.
     */
    public boolean saveName(HttpServletRequest request, Role r) throws IOException {
        boolean changed;
        String name = request.getParameter("metis_role_name");
        if (name != null && !name.trim().equals("")) {
            if (!name.equals(r.getName())) {
                changed = _reg.changeRoleName(r, name);
                if (!changed) {
                    request.setAttribute("metisException", "Name must be unique");
                    return false;
                }
            }
        }
        else {
            request.setAttribute("metisException", "Name cannot be null");
            return false;
        }
        return true;
    }
}
