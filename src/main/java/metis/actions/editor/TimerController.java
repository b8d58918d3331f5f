package metis.actions.editor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.parameters.EventParameter;

/** The controller for the settimer page.
 */
public class TimerController extends ParamEventController {
	/** Get the JSP page to display when requesting this controller.
 	* @return settimer.jsp.
 	*/
	public String getJspPage() {
		return "settimer.jsp";
	}

	public void handleEdits(HttpSession session, HttpServletRequest req,
							Action action) {
		super.handleEdits(session, req, action);
		handleUpdate(session, req, action);
	}

	/** Deal with updating the HTML form fields.
 	* @param session The current HttpSession.
 	* @param req The current HttpServletRequest.
 	* @param action The current Action.
 	*/
	public void handleUpdate(HttpSession session, HttpServletRequest req,
							  Action action) {
		String btn = req.getParameter("metis:update");
		if(btn != null) {
			// The event parameter reads the request before the other parameters are updated. The
			// action must hold an EventParameter under "Event", with a capital E.
			EventParameter ep = (EventParameter)
								   action.getParameter("Event");
			ep.handleHttpRequest(req, action);
			updateParameters(req, action);
		}
	}
}
