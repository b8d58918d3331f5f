package metis.actions;

import java.io.File;

import metis.parameters.Parameter;
import metis.workflows.execution.client.ActionAPI;

import org.jdom.Element;

import siena.Notification;

/**
 * An action that cancels a named timer before it expires.
 **/

public class cancelTimer extends Action
{

   /**
    * Constructor.
    **/

   public cancelTimer ()
   {
      super ();
      setName ("cancelTimer");
      addParameter ("name", new Parameter ("name", null));
   }

   /**
    * Ask the engine to cancel the timer.
    **/

   public Element generateBuildItem (File webInfDir, File tmpDir, Notification n, String key)
   {
      String name = getParameter ("name", n, null);
      new ActionAPI ().cancelTimer (name);
      return createTarget ("Workflow " + key + ": cancelled timer " + name);
   }

}
