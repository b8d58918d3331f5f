/*
 * Edits one group of the session's shared registry. doGet reads the group id from session
 * attribute metis_group, then handles a cancel, a save, or changes to the group's role and user
 * lists, and otherwise forwards to editGroup.jsp. Cancel and save clear metis_group and redirect.
 * A rejected save leaves an error in request attribute metisException and falls through to the
 * page.
 */
package metis.user.editor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.user.Group;
import metis.user.Registry;
import metis.util.Id;

public class EditGroupController extends HttpServlet {
    /**
     * Filled from session attribute user_registry on every request. One servlet instance serves
     * all requests, so doGet is synchronized to keep one request from swapping this field under
     * another.
     */
    private Registry _reg;

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        HttpSession s = request.getSession(true);
        loadRegistry(s);
        //get the id of the loaded group
        Id gId = (Id)s.getAttribute("metis_group");
        // If the registry returns null for this id, as for the Id.NULL_ID set when adding a group,
        // g is null. The list handlers then do nothing and handleSave builds a new Group.
        Group g = (Group)_reg.get(gId);
        
        boolean cancelled = handleCancel(s, request, response);
        // The handler has already redirected, so returning keeps the forward below from touching a
        // committed response.
        if (cancelled)
            return;
        
        boolean saved = handleSave(s, request, response, g);
        if (saved)
            return;
        
        handleAddRole(request, g);
        handleAddUser(request, g);
        handleRemoveRole(request, g);
        handleRemoveUser(request, g);
        
        RequestDispatcher r = request.getRequestDispatcher("editGroup.jsp");
        r.forward(request, response);
    }
    
    /**
     * Acts only when the metis:addRole button was sent. metis_add_role must then be a decimal
     * integer, or parseInt throws NumberFormatException.
     */
    public void handleAddRole(HttpServletRequest request, Group g) throws IOException {
        String addRole = request.getParameter("metis:addRole");
        if (addRole != null && g != null) {
            String roleId = request.getParameter("metis_add_role");
            Id id = Id.valueOf(Integer.parseInt(roleId));
            g.addRole(id);
        }
    }
    
    public void handleAddUser(HttpServletRequest request, Group g) throws IOException {
        String addUser = request.getParameter("metis:addUser");
        if (addUser != null && g != null) {
            String userId = request.getParameter("metis_add_user");
            Id id = Id.valueOf(Integer.parseInt(userId));
            g.addUser(id);
        }
    }
    
    /**
     * Calls load() on the registry rather than save(), and drops the group id so no later edit
     * picks it up.
     */
    public boolean handleCancel(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String abandon = request.getParameter("metis:abandon");
        if (abandon != null) {
            _reg.load();
            s.removeAttribute("metis_group");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public void handleRemoveRole(HttpServletRequest request, Group g) throws IOException {
        String removeRole = request.getParameter("metis:removeRole");
        if (removeRole != null && g != null) {
            String roleId = request.getParameter("metis_remove_role");
            Id id = Id.valueOf(Integer.parseInt(roleId));
            g.removeRole(id);
        }       
    }
    
    public void handleRemoveUser(HttpServletRequest request, Group g) throws IOException {
        String removeUser = request.getParameter("metis:removeUser");
        if (removeUser != null && g != null) {
            String userId = request.getParameter("metis_remove_user");
            Id id = Id.valueOf(Integer.parseInt(userId));
            g.removeUser(id);
        }
    }
    
    public boolean handleSave(HttpSession s, HttpServletRequest request, HttpServletResponse response, Group g) throws IOException {
        String save = request.getParameter("metis:save");
        if (save != null) {
            if (g == null) {
                g = new Group();
            }
           
            // The name is checked before _reg.add, so a blank or duplicate name never reaches the
            // registry. A new Group rejected here is simply dropped, since it exists only in this
            // call.
            boolean go = saveName(request, g);
            if (!go)
                return false;
            _reg.add(g);
            _reg.save();
            s.removeAttribute("metis_group");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    public void loadRegistry(HttpSession s) {
        _reg = (Registry)s.getAttribute("user_registry");        
    }
    
    /**
     * A name that is blank after trimming, such as "  ", gives Name cannot be null. An unchanged
     * name skips the registry. A new name refused by changeGroupName gives Name must be unique.
     * Errors go to request attribute metisException and the result is false.
     */
    public boolean saveName(HttpServletRequest request, Group g) throws IOException {
        boolean changed;
        String name = request.getParameter("metis_group_name");
        if (name != null && !name.trim().equals("")) {
            if (!name.equals(g.getName())) {
                changed = _reg.changeGroupName(g, name);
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
