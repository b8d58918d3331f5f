package metis.actions;

import java.io.File;
import java.util.Iterator;

import metis.parameters.AttributeParameter;
import metis.parameters.MappingParameter;
import metis.parameters.Parameter;
import metis.parameters.RoleParameter;
import metis.util.Id;
import metis.workflows.execution.client.ActionAPI;

import org.jdom.Element;

import siena.Notification;

/**
 * An action that binds a role to a user or group when its event
 * arrives.  The value of one attribute of the event selects the
 * mapping, and so the user or group, that the role is bound to.
 **/

public class bindRole extends Action
{

   /**
    * Constructor.
    **/

   public bindRole ()
   {
      super ();
      setName ("bindRole");
      addParameter ("role", new RoleParameter ("role"));
      addParameter ("attribute", new AttributeParameter ("attribute"));
   }

   /**
    * Return the number of mappings, the parameters named
    * <code>mapping.1</code>, <code>mapping.2</code> ...
    **/

   public int numberOfMappings ()
   {
      int count = 0;
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 if (itr.next () instanceof MappingParameter) {
	    count++;
	 }
      }
      return count;
   }

   /**
    * Return the URL of the role controller, which edits the action.
    **/

   public String editor ()
   {
      return "role_controller";
   }

   /**
    * Initialize the action, first recreating the mappings that the
    * element holds.
    **/

   public void init (Element action)
   {
      addSavedParameters (action, MappingParameter.class);
      super.init (action);
   }

   /**
    * Bind the role to the user or group of the mapping whose value
    * is that of the event's attribute.
    **/

   public Element generateBuildItem (File webInfDir, File tmpDir, Notification n, String key)
   {
      String value = getParameter ("attribute", n, null);
      Iterator itr = getParameters ();
      while (itr.hasNext ()) {
	 Parameter p = (Parameter)itr.next ();
	 if ((p instanceof MappingParameter) &&
	     ((MappingParameter)p).isBound () &&
	     (value != null) && value.equals (p.getValue ())) {
	    Id role = Id.valueOf (Integer.parseInt (getParameter ("role").getValue ()));
	    Id entry = ((MappingParameter)p).getBinding ();
	    new ActionAPI ().bindRole (role, entry);
	    return createTarget ("Workflow " + key + ": bound role " +
				 role + " to entry " + entry);
	 }
      }
      return createTarget (null);
   }

}
