package metis.actions.editor;

import javax.servlet.http.HttpSession;

import metis.events.Event;
import metis.events.Repository;
import metis.parameters.Parameter;
import metis.parameters.needsEvent;
import metis.parameters.needsEventRepository;
import metis.workflows.EventNode;

/**
* The Parameter Event Controller is used to edit an action's repository and event bindings.
**/

public class ParamEventController extends ParamUserController
{
   /**
    * The event repository.
    **/

   protected Repository _repo = null;

   /**
    * The event to bind if necessary.
    **/

   protected Event _event = null;

    public String getJspPage () {
	return "event.jsp";
    }

   /**
    * The method to handle session initialization.
    **/

   public void handleSessionInitialization (HttpSession s) {
      super.handleSessionInitialization(s);
      // get the repository
      if (_repo == null) {
	// The repository is kept in the field after the first request; the field is shared by all
	// sessions, which is why doGet is synchronized.
	_repo = (Repository) s.getAttribute("event_repository");
      }
      // get the event from the event node
      EventNode n = (EventNode) s.getAttribute("event_node");
      // The event is taken anew on every request from the current event node, and this throws when
      // there is none.
      _event = _repo.get(n.getEventId());
   }

   /**
    * Pass in events and repositories as requested.
    **/

   public void initializeParameter (Parameter p) {
      super.initializeParameter(p);
      // A parameter that needs an event gets only the event, not the repository.
      if (p instanceof needsEvent) {
	((needsEvent)p).setEvent(_event);
      } else if (p instanceof needsEventRepository) {
	((needsEventRepository)p).setEventRepository(_repo);
      }
   }

}
