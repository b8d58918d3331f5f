package metis.events.editor;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.events.Attribute;
import metis.events.Event;
import metis.events.Repository;

// this class implements the primary control for the event editor
public class EditController extends HttpServlet {
    
    // this method handles all Http GET requests
    // it updates the currently selected Event with its latest values
    // updates, additions and deletions are done on the currently selected 
    // event
    // to save an event, the current event values are stored in the
    // repository.
    // to cancel updates, the repository is reloaded, restoring its
    // events to the state before editing -- this eliminates any changes
    // in the currently selected event.
    public void doGet(HttpServletRequest request,
                    HttpServletResponse response)
    throws ServletException, java.io.IOException {
        // retrieve the session associated with the current request
        HttpSession s = request.getSession(true);
        // load repository from HttpSession object
        Repository rep = getRepository(s);
        // get the currently selected event
        Event e = getEvent(s,request, rep);
        // if current request is a delete button request,
        // delete the event, reload the event repository, and return.
        boolean deleted = handleDelete(s,request, response,rep,e);
        // handleDelete has already redirected, so nothing more may be written to the response and
        // every later handler is skipped.
        if (deleted) {
            return;
        }
        // if current request is a menu item request,
        // switch to selected page, and return.
        // if going to home page, the repository is removed
        // from the session, so it isn't carried over 
        // to the home page.
        // if going to the editor page, load the repository again
        // to make sure its in the original unedited state.
        boolean navbar = handleNavbar(request,response,s,rep);
        // A navbar request has also been redirected already, so this request's parameters are
        // never applied to the event.
        if (navbar) {
            return;
        }
        boolean cancelled = false;
        boolean saved = false;
        // for any request that changes the event = Save,Save as, Update Attribute, Add Attribute
        // handle it, i.e. update values to values posted in the request.
        // first check to see if this is a save request
        saved = handleSave(request,rep,e);
        // if a save request is processed, then all is complete, leave this page
        // now handle the Cancel case. Cancel requests 
        // reload the repository without saving the current Event, and then
        // return to the home page.
        cancelled = handleCancel(request, rep);
        // Removing "event" from the session makes the next getEvent pick the event again from the
        // "event" parameter or start a new one. A refused save leaves saved false, so the request
        // falls through to the edit form.
        if (cancelled || saved) {
            s.removeAttribute("event");
            response.sendRedirect("controller");
            return;
        }
        // at this point its certain that the request is for updating the Event
        // so we update the current event
        // this involves:
        // 1. update the event name value
        // 2. add a new attribute
        // 3. update an existing attribute
        // 4. delete an existing attribute
        handleUpdateEventName(request, rep, e);
        handleAddAttribute(request, e);
        handleUpdateAttribute(request, e);
        handleDeleteAttribute(request, e);
        // now for every case (no error message) show the current event in
        // the editing form.  If an error message was produced, display 
        // in the message space.
        RequestDispatcher r = request.getRequestDispatcher("edit.jsp");
        r.forward(request,response);
    }
    
    // retrieves the event repository stored in this session
    public Repository getRepository(HttpSession s) {                
        // Null if nothing has been stored under "event_repository" in this session;
        // HomeController.loadRepository stores it there.
        Repository rep = (Repository)s.getAttribute("event_repository");
        return rep;
    }
    
    // this method retrieves the event to edit, or create a new
    // event.

    public Event getEvent(HttpSession s, HttpServletRequest request, Repository rep) {
        // The session event takes precedence: once it is set, the "event" parameter is ignored
        // until save, cancel, delete or navigation removes the attribute.
        Event e = (Event)s.getAttribute("event");
        if (e == null) {
            // if no event in session check to see if a name was passed.
            String name = request.getParameter("event");
            if (name != null) {
                e = rep.get(name);
                if (e == null) {
                    // A name not found in the repository starts a new event with that name; it
                    // reaches the repository through handleSave.
                    e = new Event(name);
                }
            } else {
                e = new Event();               
            }
            // if no event in session, then add the new or existing event to the session.
            s.setAttribute("event",e);
        }
        return e;
    }
    
    // if the current request has a new event attribute name in it,
    // this is an add request
    public void handleAddAttribute(HttpServletRequest request, Event e) {
        String newAttribute = request.getParameter("newAttribute");
        if (newAttribute != null) {
            // A null name means this is not an add request; an empty name counts as an add request
            // and only sets the error.
            if (!newAttribute.equals("")) {
                String newValue = request.getParameter("newValue");
                if (newValue == null) { newValue = "";}
                String isKey = request.getParameter("key");
                boolean key = false;
                if (isKey != null) {
                    // A ticked HTML checkbox posts "on" and an unticked one posts nothing, so a
                    // missing parameter means false.
                    key = isKey.equals("on")? true : false;
                }
                // Attributes added here always have type "String".
                Attribute a = Attribute.valueOf(newAttribute,"String",newValue,key);
                e.add(a);
            } else {
                String errorMessage = "Metis Exception: Attribute name must have a value.";
                request.setAttribute("metisException",errorMessage);
            }
        }
    }
    
    // cancel request return to home page.
    public boolean handleCancel(HttpServletRequest request, Repository rep) {
        // Only the presence of "abandon" matters, not its value.
        String abandon = request.getParameter("abandon");
        if (abandon != null) {
            // reload the repository, discarding unsaved changes
            rep.loadEvents();
            return true;
        }
        return false;
    }
    
    // if the current request has a "metis:action" == "Delete Event" parameter,
    // then this is a request to delete the current event from the repository.
    public boolean handleDelete(HttpSession s, HttpServletRequest request, HttpServletResponse response, Repository rep, Event e) throws java.io.IOException {
        String action = request.getParameter("metis:action");
        if (action != null) {
            if (action.equals("Delete Event")) {
                rep.remove(e);
                // Reloading after the remove discards unsaved in-memory changes, as cancel does.
                rep.loadEvents();
                s.removeAttribute("event");
                response.sendRedirect("controller");
                return true;
            }
        }
        return false;
    }
    
    // if the current request has an a "deleteAtt" parameter, then
    // this is a request to delete an attribute
    public void handleDeleteAttribute(HttpServletRequest request, Event e) {
        String delete = request.getParameter("deleteAtt");
        if (delete != null) {
            String original = request.getParameter("original");
            // The attribute is found by "original", the name the form was built with, not by
            // "attribute".
            e.remove(original);
        }
    }
    
    /**
     * Only two labels are recognized; any other navbar value returns false, and the request is
     * handled as an edit.
     */
    public boolean handleNavbar(HttpServletRequest request, HttpServletResponse response, HttpSession s, Repository rep) throws java.io.IOException{  
        String navbar = request.getParameter("navbar");
        if (navbar != null) {
            // if this is a "Metis Home Page request, go "home" and remove all session objects
            if (navbar.equals("Metis Home Page")) {
                // The repository is dropped too, so HomeController.loadRepository builds it again
                // on the next visit.
                s.removeAttribute("event_repository");
                s.removeAttribute("event");
                response.sendRedirect("../index.html");
                return true;
            }
            // only remove the event from the session, the next controller will reload it
            // if it is a "Event Editor" request
            // this forces it to load from the original unedited repository, but keeps the 
            // repository object
            if (navbar.equals("Event Editor")) {
                s.removeAttribute("event");
                rep.loadEvents();
                response.sendRedirect("controller");
                return true;
            }
        }
        return false;
    }
    
    
    // on a save request, the current event is updated in the repository,
    // and the repository is persisted; an event the repository refuses
    // is not saved, and the error is shown.
    public boolean handleSave(HttpServletRequest request, Repository rep, Event e) {
        String save = request.getParameter("save");
        if (save != null) {
            // A refused add keeps the event in the session, and the edit form shows the error.
            if (!rep.add(e)) {
                String errorMessage = "Metis Exception: Event \"" + e.getName()
                + "\" already exists.";
                request.setAttribute("metisException",errorMessage);
                return false;
            }
            // The repository is persisted only after the add succeeds.
            rep.saveEvents();
            return true;
        }
        return false;
    }
    
    // if the current request has both an attribute name and updateAttribute parameters,
    // these contain the updates which you wish to save in the event.
    // if there is a valid value posted, update the event.
    // the attribute name originally sent with the form, is
    // used as the key value, to find what attribute needs update.
    // all errors cause immediate return, without updating any values.
    public void handleUpdateAttribute(HttpServletRequest request, Event e) {
        String update = request.getParameter("updateAtt");
        if (update != null) {       
            String attribute = request.getParameter("attribute");
            String original = request.getParameter("original");
            String value = request.getParameter("value");
            String isKey = request.getParameter("key");
            
            // A missing value is stored as an empty string, and a missing "key" checkbox as false.
            if (value == null) { value = "";}
            boolean key = false;
            if (isKey != null) {
                key = isKey.equals("on")? true : false;
            }
            
            // if attribute name is not set, return without updating
            if (attribute == null || attribute.equals("")) {
                String errorMessage = "Metis Exception: Attribute name must have a value.";
                request.setAttribute("metisException",errorMessage);
                return;
            }
            // if attribute name has been changed, but there already exists an 
            // attribute with the new name, set a metisException and return
            // without updating.
            if (!attribute.equals(original)) {
                Attribute a = e.get(attribute);
                if (a != null) {
                    String errorMessage = "Metis Exception: " +
                    "An Attribute with name \"" + attribute +"\" already exists.";
                    request.setAttribute("metisException",errorMessage);
                    return;
                }
            }
            // all is ok,
            // delete the original attribute, using its original name
            // recreate the attribute using the new posted values
            e.remove(original);
            Attribute a = Attribute.valueOf(attribute,"String",value,key);
            e.add(a);
        }
    }
    
    // if the current request has an updateName parameter, this is a
    // request to update the event name.
    // if this name is already used, don't update name and return.
    public void handleUpdateEventName(HttpServletRequest request, Repository rep, Event e) {
        String updateName = request.getParameter("updateName");
        if (updateName != null) {
            // The name is checked against the repository, not against this event's current name.
            if (!rep.exists(updateName)) {
                e.setName(updateName);
            } else {
                String errorMessage = "Metis Exception: Event \"" + updateName
                + "\" already exists.";
                request.setAttribute("metisException",errorMessage);
            }
        }
    }
}
