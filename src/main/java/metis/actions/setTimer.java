package metis.actions;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import metis.parameters.DateAttributeParameter;
import metis.parameters.EventParameter;
import metis.parameters.OffsetParameter;
import metis.parameters.Parameter;
import metis.util.Id;
import metis.workflows.execution.client.ActionAPI;

import org.jdom.Element;

import siena.Notification;

/**
 * An action that sets a named timer.  When the timer expires, the
 * engine publishes the chosen event, carrying the values that the
 * action gives its attributes.
 **/

public class setTimer extends Action
{

   /**
    * The parameters that do not follow the chosen event.
    **/

   private static final List FIXED = Arrays.asList (new String[] {
      "name", "Event", "date", "offset" });

   /**
    * Constructor.
    **/

   public setTimer ()
   {
      super ();
      setName ("setTimer");
      addParameter ("name", new Parameter ("name", null));
      addParameter ("Event", new EventParameter ("Event"));
      addParameter ("date", new DateAttributeParameter ("date"));
      addParameter ("offset", new OffsetParameter ("offset"));
   }

   /**
    * Return the URL of the timer controller, which edits the action.
    **/

   public String editor ()
   {
      return "timer_controller";
   }

   /**
    * Read the parameters from the request, then give the action one
    * parameter per attribute of the chosen event.
    **/

   public void handleHttpRequest (HttpServletRequest request)
   {
      super.handleHttpRequest (request);
      EventParameter event = (EventParameter)getParameter ("Event");
      if (event.getValue () != null) {
	 event.loadAttributes ();
      }
      followParameters (event.getAttributes (), Parameter.class, FIXED);
   }

   /**
    * Initialize the action, first recreating the parameters of the
    * event's attributes that the element holds.
    **/

   public void init (Element action)
   {
      addSavedParameters (action, Parameter.class);
      super.init (action);
   }

   /**
    * Ask the engine to set the timer: its date, plus the offset, and
    * the attribute values of the event it publishes on expiry.
    **/

   public Element generateBuildItem (File webInfDir, File tmpDir, Notification n, String key)
   {
      String name = getParameter ("name", n, null);
      DateAttributeParameter date = (DateAttributeParameter)getParameter ("date");
      Date when = date.dateValue (getParameter ("date", n, null));
      when = ((OffsetParameter)getParameter ("offset")).addOffset (when);
      Id event = Id.valueOf (Integer.parseInt (getParameter ("Event").getValue ()));
      Hashtable atts = new Hashtable ();
      Iterator itr = getParameterNames ();
      while (itr.hasNext ()) {
	 String att = (String)itr.next ();
	 String value = getParameter (att, n, null);
	 if (!FIXED.contains (att) && (value != null)) {
	    atts.put (att, value);
	 }
      }
      new ActionAPI ().setTimer (name, when, event, atts);
      return createTarget ("Workflow " + key + ": set timer " + name +
			   " for " + when);
   }

}
