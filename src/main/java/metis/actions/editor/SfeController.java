package metis.actions.editor;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import metis.actions.Action;
import metis.parameters.Parameter;
import metis.parameters.TemplateParameter;

/** A controller for editing actions with a template, shown on sfe.jsp.
 */
public class SfeController extends ParamEventController {
	/** The directory where all templates are stored.
 	*/
    private File _templateDir = null;

	/** Get the JSP page to display when requesting this controller.
 	* @return sfe.jsp.
 	*/
	public String getJspPage() {
		return "sfe.jsp";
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
			// The template reads its own fields from the request before the remaining parameters
			// are updated. The action must hold a TemplateParameter under "template".
			TemplateParameter tp = (TemplateParameter)
								   action.getParameter("template");
			tp.handleHttpRequest(req, action);
			updateParameters(req, action);
		}
	}

	public void initializeParameter(Parameter p) {
		super.initializeParameter(p);
		// Template parameters get the directory read in init; until init has run it is still null.
		if(p instanceof TemplateParameter) {
			TemplateParameter tp = (TemplateParameter)p;
			tp.setTemplateDirectory(_templateDir);
		}
	}

    /** Initialize this object.
     * @exception ServletException if there is an error.
     */
    public void init() throws ServletException {
        super.init();
		// A missing templateDir init parameter makes new File throw NullPointerException, which
		// fails init.
		String appDir = this.getServletContext().getInitParameter("templateDir");
        _templateDir = new File(appDir);
    }
}
