/*
 * Adds user editing to the parameter controller: a user Registry is loaded in init and passed to
 * the session and to parameters that implement needsRegistry. handleEdits runs the parent's edits
 * first, then the add-user and remove-user handlers. Each handler acts only when its button
 * parameter is present, and it copies the form values into the action through updateParameters
 * before changing the user list.
 */
package metis.actions.editor;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.parameters.Parameter;
import metis.parameters.needsRegistry;
import metis.user.Registry;
import metis.util.Id;

/** A controller for actions that have Parameter's with users in 
 * them.
 */
public class ParamUserController extends ParamController {
	/** The user Registry object.
 	*/
	protected Registry _reg;

	/** Get the JSP page to display when requesting this controller.
 	* @return user.jsp.
 	*/
	public String getJspPage() {
		return "user.jsp";
	}

	public void handleEdits(HttpSession session, HttpServletRequest req,
							Action action) {
		super.handleEdits(session, req, action);
		handleAddUser(session, req, action);
		handleRemoveUser(session, req, action);
	}

	public void handleAddUser(HttpSession session, HttpServletRequest req,
							  Action action) {
		String btn = req.getParameter("metis:addUser");
		if(btn != null) {
			updateParameters(req, action);
			String value = req.getParameter("metis_add_user");
			if(value != null) {
				// A value that is not a number makes parseInt throw NumberFormatException; for
				// example "7" adds Id.valueOf(7).
				Id id = Id.valueOf(Integer.parseInt(value));
				action.addUser(id);
			}
		}
	}

	public void handleRemoveUser(HttpSession session, HttpServletRequest req,
							     Action action) {
		String btn = req.getParameter("metis:removeUser");
		if(btn != null) {
			updateParameters(req, action);
			String value = req.getParameter("metis_remove_user");
			if(value != null) {
				Id id = Id.valueOf(Integer.parseInt(value));
				action.removeUser(id);
			}
		}
	}

	public void handleSessionInitialization(HttpSession session) {
		super.handleSessionInitialization(session);
		// The registry is stored only once per session, and an existing attribute is kept.
		if(session.getAttribute("user_registry") == null) {
			session.setAttribute("user_registry", _reg);
		}
	}

	public void init() throws ServletException {
		super.init();
		String appDir = this.getServletContext().getInitParameter("repoDir");
		// With repoDir "/data" on Unix, the path becomes "/data/reg".
		_reg = Registry.getInstance(appDir + File.separator + "reg");
		_reg.load();
	}

	public void initializeParameter(Parameter param) {
		super.initializeParameter(param);
		if(param instanceof needsRegistry) {
			((needsRegistry)param).setRegistry(_reg);
		}
	}
}
