/*
 * Offers the item names from the static Profile.getItemNames as an HTML select and copies the
 * submitted choice into an Action. Option values put a user. prefix before the item name, so
 * stored values take that form.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Profile;

public class ProfileParameter extends Parameter 
{
    public ProfileParameter()
    {
        this(null);
    }

    public ProfileParameter(final String name)
    {
        this(name, null);
    }

    public ProfileParameter(final String name, final String value)
    {
        super(name, value);
    }

    public String getHTMLInputRep() 
    {  
        if ( getName() != null )
        {
            StringBuffer buffer = new StringBuffer();
            String value = getValue();

            buffer.append("<select name=\""); 
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\">\n");
            buffer.append("<option>Select A Profile Item</option>\n");

            Iterator itr = Profile.getItemNames();
            while ( itr.hasNext() ) 
            {
                String name = (String) itr.next();
                buffer.append("<option value=\"");
                buffer.append("user."+name);
                buffer.append("\"");
                // substring(5) drops the five characters of the user. prefix before comparing, so
                // a value of user.email selects the email item.
                if ( value != null && name.equals(value.substring(5)) )
                    buffer.append(" SELECTED");
                buffer.append(">");
                buffer.append(name);
                buffer.append("</option>\n");
            }
            buffer.append("</select>\n");
            return buffer.toString();
        }
        else
        {
            return null;
        }
    }

    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        String value = request.getParameter("metis_"+getName()); 

        // The placeholder option has no value attribute, so its label is what gets posted, and it
        // is turned into null here along with blank input.
        if ( value != null && !value.trim().equals("") && !value.trim().equals("Select A Profile Item") ) 
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }
}
