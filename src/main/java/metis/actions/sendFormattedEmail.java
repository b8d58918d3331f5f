package metis.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.servlet.http.HttpServletRequest;

import metis.parameters.AttributeProfileParameter;
import metis.parameters.Parameter;
import metis.parameters.TemplateParameter;
import metis.user.Registry;
import metis.user.User;
import metis.util.Global;

import org.jdom.Element;

import siena.Notification;

/**
 * An action that e-mails its users a text made from a template.  Each
 * <code>@field@</code> of the template is a parameter, whose value is
 * an attribute of the event (<code>:name</code>) or an item of the
 * receiving user's profile (<code>user.item</code>).
 **/

public class sendFormattedEmail extends Action
{

   /**
    * The parameters that do not follow the chosen template.
    **/

   private static final List FIXED = Arrays.asList (new String[] {
      "template", "subject", "from" });

   /**
    * Constructor.
    **/

   public sendFormattedEmail ()
   {
      super ();
      setName ("sendFormattedEmail");
      addParameter ("template", new TemplateParameter ("template"));
      addParameter ("subject", new Parameter ("subject", null));
      addParameter ("from", new Parameter ("from", null));
   }

   /**
    * Return the URL of the controller that edits the action.
    **/

   public String editor ()
   {
      return "sfe_controller";
   }

   /**
    * Read the parameters from the request, then give the action one
    * parameter per field of the chosen template.
    **/

   public void handleHttpRequest (HttpServletRequest request)
   {
      super.handleHttpRequest (request);
      TemplateParameter template = (TemplateParameter)getParameter ("template");
      if (template.getValue () != null) {
	 template.loadFields ();
      }
      // FIXED is passed so that template, subject and from are kept while the field parameters are
      // made to follow the template's fields.
      followParameters (template.getFields (), AttributeProfileParameter.class, FIXED);
   }

   /**
    * Initialize the action, first recreating the parameters of the
    * template's fields that the element holds.
    **/

   public void init (Element action)
   {
      // Done before super.init so that the field parameters already exist when it runs.
      addSavedParameters (action, AttributeProfileParameter.class);
      super.init (action);
   }

   /**
    * Generate one Ant mail task per user of the action that has an
    * e-mail address, with the template filled for that user.  The
    * registry and the templates are in the repository and template
    * directories of WEB-INF.  A template that cannot be read makes the
    * target fail.
    **/

   public Element generateBuildItem (File webInfDir, File tmpDir, Notification n, String key)
   {
      Element target = createTarget (null);
      Registry reg = Registry.getInstance (new File (webInfDir, "repository" + File.separator + "reg"));
      reg.load ();
      String text;
      try {
	 // Only the last name of the template value is kept, so the file is always looked up directly
	 // in the templates directory: "a/b/notice.txt" reads templates/notice.txt.
	 File template = new File (new File (webInfDir, "templates"),
				   new File (getParameter ("template").getValue ()).getName ());
	 // The bytes are decoded with the platform's default charset.
	 text = new String (Files.readAllBytes (template.toPath ()));
      } catch (IOException e) {
	 e.printStackTrace ();
	 Element fail = new Element ("fail");
	 fail.setAttribute ("message", "cannot read template " + e.getMessage ());
	 target.addContent (fail);
	 return target;
      }
      SortedSet resolved = resolve (reg);
      // When resolve gives null, the target is returned with no mail task.
      if (resolved == null) {
	 return target;
      }
      Iterator users = resolved.iterator ();
      while (users.hasNext ()) {
	 User u = (User)users.next ();
	 String email = u.get ("email");
	 // A user with no e-mail item gets no mail task.
	 if (email == null) {
	    continue;
	 }
	 // Each user starts from the unfilled template, so no value filled for one user reaches the
	 // next.
	 String message = text;
	 Iterator fields = getParameterNames ();
	 while (fields.hasNext ()) {
	    String field = (String)fields.next ();
	    // The fixed parameters are not template fields. Every occurrence of a field is replaced,
	    // and a null value becomes empty: with who = "ann", "Dear @who@, @who@" gives "Dear ann,
	    // ann".
	    if (!FIXED.contains (field)) {
	       String value = getParameter (field, n, u);
	       message = message.replace ("@" + field + "@", value == null ? "" : value);
	    }
	 }
	 Element mail = new Element ("mail");
	 mail.setAttribute ("mailhost", Global.smtpHost);
	 mail.setAttribute ("encoding", "plain");
	 mail.setAttribute ("from", getParameter ("from", n, u));
	 mail.setAttribute ("tolist", email);
	 mail.setAttribute ("subject", getParameter ("subject", n, u));
	 Element body = new Element ("message");
	 body.addContent (message);
	 mail.addContent (body);
	 target.addContent (mail);
      }
      return target;
   }

}
