/*
 * Builds one drop-down that lists both the current Event's attributes and the item names from
 * Profile, then maps the submitted choice onto an action parameter. Attributes are submitted as
 * ':' plus the name and profile items as "user." plus the name, so the stored value's prefix shows
 * which list it came from. The Event comes from setEvent, which must be called before rendering.
 * Profile is queried through static calls.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.events.Event;
import metis.user.Profile;

public class AttributeProfileParameter extends Parameter implements 
                                                         needsEvent {

    private Event _event;
    
    public AttributeProfileParameter () {

        this(null);
        
    }

    public AttributeProfileParameter (String name) {

        this(name, null);
        
    }

    public AttributeProfileParameter (String name, String value) {
	    
        super(name, value);
        
    }

    public void setEvent (Event event) {
        _event = event;
    }
    
    public String getHTMLInputRep () {

        if ((getName() == null) || (_event == null)) {

            return null;
            
        }

        StringBuffer buffer = new StringBuffer();
        String value = getValue();
        // The select is built when the two lists together hold at least one name; either list may
        // be empty and its header is still printed.
        int numberOfItems = _event.numberOfAttributes() + Profile.numberOfItems();

        if (numberOfItems > 0) {

            buffer.append("<select name=\"");
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\">\n");

            buffer.append("<option>Select An Attribute or Profile Item</option>\n");

            Iterator itr = _event.getAttributeNames();

            // Header options carry no value attribute, so choosing one submits its label text,
            // which handleHttpRequest treats as no selection.
            buffer.append("<option>--- Attributes ---</option>\n");
            
            while (itr.hasNext()) {

                String name = (String)itr.next();

                buffer.append("<option value=\"");
                buffer.append(':' + name);
                buffer.append("\"");

                // Only a value starting with ':' can select an attribute, and the prefix is
                // stripped before comparing, so ":size" selects the attribute size.
                if ((value != null) && 
                    (value.startsWith(":")) &&
                    (name.equals(value.substring(1)))) {

                    buffer.append(" SELECTED");
                    
                }

                buffer.append(">");
                buffer.append(name);
                buffer.append("</option>\n");
                
            }

            itr = Profile.getItemNames();

            buffer.append("<option>--- Profile Items ---</option>\n");
            
            while (itr.hasNext()) {

                String name = (String)itr.next();

                buffer.append("<option value=\"");
                buffer.append("user." + name);
                buffer.append("\"");

                // substring(5) removes the five characters of "user.", so "user.email" selects the
                // profile item email.
                if ((value != null) && 
                    (value.startsWith("user.")) && 
                    (name.equals(value.substring(5)))) {

                    buffer.append(" SELECTED");
                    
                }

                buffer.append(">");
                buffer.append(name);
                buffer.append("</option>\n");
                
            }

            buffer.append("</select>\n");
            return buffer.toString();
            
        } else {

            return "<p>No Attributes or Profile Items Available!</p>\n";

        }

    } 

    public void handleHttpRequest (HttpServletRequest request, Action action) {

        String value = request.getParameter("metis_" + getName());
	    
        // Blank input, the prompt and both header labels all clear the parameter to null; any
        // other submitted text is stored as is.
        if ((value == null) || 
            (value.trim().equals("")) || 
            (value.trim().equals("Select An Attribute or Profile Item")) || 
            (value.trim().equals("--- Profile Items ---")) || 
            (value.trim().equals("--- Attributes ---"))) {

            action.setParameter(getName(), null);
            
        } else {

            action.setParameter(getName(), value);
                
        }

    }

}
