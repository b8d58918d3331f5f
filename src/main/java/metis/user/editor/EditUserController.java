/*
 * Edits one user of the session's shared registry. doGet reads the user id from session attribute
 * metis_user, then cancels, saves, or forwards to editUser.jsp. Saving first sets the name, then
 * walks every profile item name, reading each value from a request parameter named metis_ plus the
 * item name. The email and login items must be present and unique through the registry; other
 * items are stored as given.
 */
package metis.user.editor;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.user.Profile;
import metis.user.Registry;
import metis.user.User;
import metis.util.Id;

public class EditUserController extends HttpServlet {
    /**
     * Shared by all requests, hence the synchronized doGet.
     */
    private Registry _reg;

    public synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
        HttpSession s = request.getSession(true);
        loadRegistry(s);
        Id uId = (Id)s.getAttribute("metis_user");
        // u is null when the registry returns null for the id, as for Id.NULL_ID. handleSave then
        // creates a User.
        User u = (User)_reg.get(uId);
        
        boolean cancelled = handleCancel(s, request, response);
        if (cancelled)
            return;
        
        boolean saved = handleSave(s, request, response, u);
        if (saved)
            return;
        
        RequestDispatcher r = request.getRequestDispatcher("editUser.jsp");
        r.forward(request, response);
    }
    
    public boolean handleCancel(HttpSession s, HttpServletRequest request, HttpServletResponse response) throws IOException {
        String abandon = request.getParameter("metis:abandon");
        if (abandon != null) {
            _reg.load();
            s.removeAttribute("metis_user");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }
    
    /**
     * name selects the check. For email or login, a changed value goes through changeUserEmail or
     * changeUserLogin, and false means the value is taken. Any other name is only checked for
     * null. Example: name login with value null sets "login cannot be null" and returns false,
     * while an unchanged value passes without a registry call.
     */
    public boolean handleUniqueAndNonNull(HttpServletRequest request, User u, String name, String value) throws IOException {
        boolean changed = true;
            if (value != null) {
                if (name.equals("email")) {
                    if (!value.equals(u.get("email")))
                        changed = _reg.changeUserEmail(u, value);
                }
                else if (name.equals("login")) {
                    if (!value.equals(u.get("login")))
                        changed = _reg.changeUserLogin(u, value);
                }
                if (!changed) {
                    request.setAttribute("metisException", name + " must be unique");
                    return false;
                }
            }
            else {
                request.setAttribute("metisException", name + " cannot be null");
                return false;
            }
            return true;
    }
    
    public boolean handleSave(HttpSession s, HttpServletRequest request, HttpServletResponse response, User u) throws IOException {
        String save = request.getParameter("metis:save");
        if (save != null) {
            if (u == null) {
                u = new User();
            }
           
            boolean go = saveName(request, u);
            if (!go)
                return false;
            // If an email or login is refused, the registry gets load() before returning false,
            // after the name and earlier profile items may already have been set on u. A refused
            // name returns before any profile item is read.
            go = saveProfile(request, u);
            if (!go) {
                _reg.load();
                return false;
            }
            _reg.add(u);
            _reg.save();
            s.removeAttribute("metis_user");
            response.sendRedirect("controller");
            return true;
        }
        return false;
    }

    public void loadRegistry(HttpSession s) {
        _reg = (Registry)s.getAttribute("user_registry");        
    }
        
    public boolean saveName(HttpServletRequest request, User u) throws IOException {
        boolean changed;
        String name = request.getParameter("metis_user_name");
        if (name != null && !name.trim().equals("")) {
            if (!name.equals(u.getName())) {
                changed = _reg.changeUserName(u, name);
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
    
    public boolean saveProfile(HttpServletRequest request, User u) throws IOException {
        Profile p = u.getProfile();
        // Raw Iterator over the static item names; each element is cast to String.
        Iterator itr = Profile.getItemNames();
        while (itr.hasNext()) {
            String itemName = (String)itr.next();
            String value = request.getParameter("metis_" + itemName);
            boolean go;
            // A blank value counts as absent. For an item named note, metis_note of "   " becomes
            // null, so p.set stores null, whereas a blank email or login is refused.
            if (value != null && value.trim().equals(""))
                value = null;
            if (itemName.equals("email") || itemName.equals("login")) {
                go = handleUniqueAndNonNull(request, u, itemName, value);
                // Stops at the first refused item. Items earlier in the iteration have already
                // been written to the profile.
                if (!go)
                    return false;
            }
            else
                p.set(itemName, value);
        }
        return true;
    }
}
