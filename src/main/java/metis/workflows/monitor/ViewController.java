/*
 * Servlet behind view_controller that shows one workflow's execution status and can publish events
 * into the running workflow. It depends on HomeController having put "workflow_key" and "workflow"
 * into the session, and it redirects back to "controller" when the key is missing or no status
 * comes back. Each GET handles navbar buttons, loads the event repository, optionally publishes a
 * Siena notification, and stores the status table plus the selected node and its status in the
 * session. The request is then forwarded to view.jsp.
 */
package metis.workflows.monitor;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.events.Event;
import metis.events.Repository;
import metis.util.Constants;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.Node;
import metis.workflows.Workflow;
import metis.workflows.execution.client.ExecutionAPI;

import siena.Notification;
import siena.ThinClient;

public class ViewController extends HttpServlet {
	/**
	 * Event repository directory, set in init as repoDir/events.
	 */
	private String _eventDir = null;
	/**
	 * A single ExecutionAPI created in init and shared by every request to this servlet instance.
	 */
	private ExecutionAPI _api = null;
	public void doGet(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException {

		HttpSession session = request.getSession(true);

		boolean navbar = this.handleNavbar(request, response, session);
		if (navbar) {
			return;
		}
		// Publishing happens before the workflow key is checked, so an event is sent even when
		// this request then redirects.
		Repository erep = this.loadEventRepository(session);
		this.handlePublish(request, erep);
		this.loadWorkflowRepository(session);
		Workflow workflow = this.loadWorkflow(session);

		String wKey = (String) session.getAttribute("workflow_key");
		if (wKey == null) {
			System.out.println("@@@@ WORKFLOW KEY UNDEFINED! @@@");
			response.sendRedirect("controller");
			return;
		}
		// The table maps node integer values to status strings, as the lookup by
		// nodeId.integerValue() below shows. An empty table sends the user back to the home
		// controller.
		Hashtable statusTable = _api.getStatus(wKey);
		if (statusTable.size() == 0) {
			response.sendRedirect("controller");
			return;
		}
		session.setAttribute("status", statusTable);

		Id nodeId = null;
		String theId = request.getParameter("nodeId");
		if (theId != null) {
			nodeId = Id.valueOf(Integer.parseInt(theId));
			session.setAttribute("selected_node", nodeId);

			Node node = workflow.findNode(nodeId);

			// Only event nodes get a real status, and one missing from the table is shown as
			// "pending". Every other node kind is shown as "<undefined>".
			if (node instanceof EventNode) {
				String status = (String) statusTable.get(nodeId.integerValue());
				if (status == null) {
					status = "pending";
				}
				session.setAttribute("node_status", status);
			} else {
				session.setAttribute("node_status", "<undefined>");
			}
		} else {
			nodeId = null;
			// Id.NULL_ID is stored instead of removing the attribute, so "selected_node" and
			// "node_status" always hold a value after this request.
			session.setAttribute("selected_node", Id.NULL_ID);
			session.setAttribute("node_status", "<undefined>");
		}

		RequestDispatcher dispatcher = request.getRequestDispatcher("view.jsp");
		dispatcher.forward(request, response);
	}

	/**
	 * "Metis Home Page" clears all seven monitor attributes. "Workflow Monitor" clears the same
	 * set except "iworkflow_repository", so HomeController can reuse the loaded repository.
	 */
	public boolean handleNavbar(
		HttpServletRequest request,
		HttpServletResponse response,
		HttpSession session)
		throws IOException {

		String navbar = request.getParameter("navbar");
		if (navbar != null) {
			if (navbar.equals("Metis Home Page")) {
				session.removeAttribute("event_repository");
				session.removeAttribute("node_status");
				session.removeAttribute("selected_node");
				session.removeAttribute("status");
				session.removeAttribute("iworkflow_repository");
				session.removeAttribute("workflow_key");
				session.removeAttribute("workflow");
				response.sendRedirect("../index.html");
				return true;
			}
			if (navbar.equals("Workflow Monitor")) {
				session.removeAttribute("event_repository");
				session.removeAttribute("node_status");
				session.removeAttribute("selected_node");
				session.removeAttribute("status");
				session.removeAttribute("workflow_key");
				session.removeAttribute("workflow");
				response.sendRedirect("controller");
				return true;
			}
		}

		return false;
	}
	/**
	 * Builds a Siena notification named after the chosen event and stamped with the current time
	 * via Constants.FORMATTER. Each other attribute of the event is filled from the request
	 * parameter of the same name, and a missing parameter gives a null value. Any failure while
	 * publishing is printed and swallowed, so the page still renders.
	 */
	public void handlePublish(HttpServletRequest request, Repository erep) {
		String publish = request.getParameter("publish");
		if (publish != null) {
			String eventId = request.getParameter("eventId");
			Id id = Id.valueOf(Integer.parseInt(eventId));
			Event e = erep.get(id);
			Notification siena_event = new Notification();
			siena_event.putAttribute("metis_event_name", e.getName());
			siena_event.putAttribute(
				"metis_time_stamp",
				Constants.FORMATTER.format(Calendar.getInstance().getTime()));
			Iterator itr = e.getAttributeNames();
			while (itr.hasNext()) {
				String name = (String) itr.next();
				// The two reserved attributes are already set above and are skipped so form values
				// cannot overwrite them.
				if (name.equals("metis_event_name")) {
					continue;
				}
				if (name.equals("metis_time_stamp")) {
					continue;
				}
				String value = request.getParameter(name);
				siena_event.putAttribute(name, value);
			}
			try {
				// The Siena broker is assumed to run on localhost at the port reported by the
				// execution service.
				int siena_port = _api.getSienaPort();
				ThinClient siena =
					new ThinClient("tcp:localhost:" + siena_port);
				siena.publish(siena_event);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void init() throws ServletException {
		String repoDir = getServletContext().getInitParameter("repoDir");
		_eventDir = repoDir + File.separator + "events";
		_api = new ExecutionAPI();
	}

	/**
	 * Caches one event repository per session, calling loadEvents only when the session has none.
	 */
	public Repository loadEventRepository(HttpSession session) {
		Repository rep = (Repository) session.getAttribute("event_repository");
		if (rep == null) {
			rep = Repository.getInstance(_eventDir);
			rep.loadEvents();
			session.setAttribute("event_repository", rep);
		}
		return rep;
	}
	/**
	 * Only reads the session and never loads anything, so it returns null if HomeController has
	 * not stored a repository.
	 */
	public metis.iworkflows.Repository loadWorkflowRepository(
		HttpSession session) {
		return (metis.iworkflows.Repository) session.getAttribute(
			"iworkflow_repository");
	}
	public Workflow loadWorkflow(HttpSession session) {
		return (Workflow) session.getAttribute("workflow");
	}
}
