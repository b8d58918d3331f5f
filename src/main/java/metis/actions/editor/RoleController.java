package metis.actions.editor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.actions.bindRole;
import metis.parameters.MappingParameter;

/** A controller for editing bindRole actions.
 */
public class RoleController extends ParamEventController {
	/** Get the JSP page to display when requesting this controller.
 	* @return bindRole.jsp.
 	*/
	public String getJspPage() {
		return "bindRole.jsp";
	}

	public void handleEdits(HttpSession session, HttpServletRequest req,
							Action action) {
		super.handleEdits(session, req, action);
		handleMapping(session, req, action);
	}

	/** Deal with adding user-event mappings.
 	* @param session The current HttpSession.
 	* @param req The current HttpServletRequest.
 	* @param action The current Action.
 	*/
	public void handleMapping(HttpSession session, HttpServletRequest req,
							  Action action) {
		String btn = req.getParameter("metis:mapping");
		if(btn != null) {
			updateParameters(req, action);
			// The cast means only bindRole actions are accepted; other actions throw
			// ClassCastException. The new name continues the count, so two existing mappings give
			// "mapping.3".
			int count = ((bindRole)action).numberOfMappings() + 1;
			MappingParameter mapping = new MappingParameter(
									     "mapping." + count, null);
			// The mapping is initialized before the action holds it, so it is never reachable half
			// set up.
			initializeParameter(mapping);
			action.addParameter("mapping." + count, mapping);
		}
	}
}
