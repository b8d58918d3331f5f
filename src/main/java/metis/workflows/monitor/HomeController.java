/*
 * Servlet for the workflow monitor home page. Each GET first makes sure the session holds the
 * interactive-workflow repository. It then checks request parameters in a fixed order: a navbar
 * button redirects away, a "View Status" request redirects to view_controller, and activate or
 * deactivate requests go to the execution service. In every other case the request is forwarded to
 * home.jsp. The session attributes it sets ("iworkflow_repository", "workflow_key", "workflow")
 * are the state ViewController later reads.
 */
package metis.workflows.monitor;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.iworkflows.Repository;
import metis.util.Global;
import metis.util.Id;
import metis.workflows.Workflow;
import metis.workflows.execution.client.ExecutionAPI;

public class HomeController extends HttpServlet {
	public void doGet(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException {

		HttpSession session = request.getSession(true);

		// The repository is loaded before the navbar check, so the first request of a new session
		// loads it from disk even if navbar then redirects away.
		Repository rep = this.loadWorkflowRepository(session);
		boolean navbar = this.handleNavbar(request, response, session);
		if (navbar) {
			return;
		}
		// A true result means the session now holds the key and workflow that ViewController
		// needs, so the browser is redirected instead of rendering home.jsp.
		boolean view = this.handleView(request, session, rep);
		if (view) {
			response.sendRedirect("view_controller");
			return;
		}

		// Both handlers run on the same request, so one carrying both "activate" and "deactivate"
		// activates and then deactivates the workflow.
		this.handleActivate(request, rep);
		this.handleDeactivate(request, rep);
		
		RequestDispatcher dispatcher = request.getRequestDispatcher("home.jsp");
		dispatcher.forward(request, response);
	}

	/**
	 * Acts only when both "activate" and "wflow" are present: the workflow is looked up by name to
	 * get its Id, and nothing is sent if that Id is null. The call goes to the execution service
	 * on localhost port 8080.
	 */
	public void handleActivate(HttpServletRequest request, Repository rep) {
		String activate = request.getParameter("activate");
		if (activate != null) {
			String name = request.getParameter("wflow");
			if (name != null) {
				Id id = rep.get(name).getWorkflowId();
				if (id != null) {
					ExecutionAPI api = new ExecutionAPI();
					api.activate("localhost", new Integer(8080), id);
				}
			}
		}
	}

	/**
	 * Unlike activation, this skips the repository and passes the raw workflow name straight to
	 * the execution service.
	 */
	public void handleDeactivate(HttpServletRequest request, Repository rep) {
		String deactivate = request.getParameter("deactivate");
		if (deactivate != null) {
			String workflowName = request.getParameter("wflow");
			if (workflowName != null) {
				ExecutionAPI api = new ExecutionAPI();
				api.deactivate("localhost", new Integer(8080), workflowName);
			}
		}
	}
	/**
	 * Only the exact label "Metis Home Page" matches. Dropping the repository from the session
	 * forces a fresh load on the next visit, and any other navbar value returns false.
	 */
	public boolean handleNavbar(
		HttpServletRequest request,
		HttpServletResponse response,
		HttpSession session)
		throws IOException {

		String navbar = request.getParameter("navbar");
		if (navbar != null) {
			if (navbar.equals("Metis Home Page")) {
				session.removeAttribute("iworkflow_repository");
				response.sendRedirect("../index.html");
				return true;
			}
		}
		return false;
	}

	public boolean handleView(
		HttpServletRequest request,
		HttpSession session,
		Repository rep)
		throws IOException {

		String view = request.getParameter("view");
		if (view != null) {
			if (view.equals("View Status")) {
				String key = request.getParameter("wflow");
				if (key != null) {
					// The raw key is stored before parsing because ViewController passes it to
					// getStatus.
					session.setAttribute("workflow_key", key);
					// the second dot-separated token of the key is the workflow id
					StringTokenizer tokenizer = new StringTokenizer(key, ".");
					// For a key such as "w.42", the first token is skipped and "42" becomes the Id
					// looked up in the repository. A key without a second token throws
					// NoSuchElementException, and a non-numeric token throws
					// NumberFormatException.
					tokenizer.nextToken();
					Integer id = new Integer(tokenizer.nextToken());
					Id workflowId = Id.valueOf(id);
					Workflow workflow = rep.get(workflowId);
					session.setAttribute("workflow", workflow);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs once per servlet instance before any request and copies the mail and HTTP hosts from
	 * context parameters into static Global fields.
	 */
	public void init() throws ServletException {
		Global.smtpHost = getServletContext().getInitParameter("smtpHost");
		Global.httpHost = getServletContext().getInitParameter("httpHost");
	}

	/**
	 * Caches one repository per session: it is built from repoDir/iworkflows and loadWorkflows
	 * runs only when the session has none yet.
	 */
	public Repository loadWorkflowRepository(HttpSession session) {
		Repository rep =
			(Repository) session.getAttribute("iworkflow_repository");
		if (rep == null) {
			String repoDir = getServletContext().getInitParameter("repoDir");
			rep =
				Repository.getInstance(repoDir + File.separator + "iworkflows");
			rep.loadWorkflows();
			session.setAttribute("iworkflow_repository", rep);
		}
		return rep;
	}

}
