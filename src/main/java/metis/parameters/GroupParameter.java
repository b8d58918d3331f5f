/*
 * Renders the group names of an injected registry as an HTML select and writes the submitted group
 * name into an Action. Option values here are the names themselves rather than ids, so the stored
 * value is matched by name. setRegistry must be called before rendering, or getHTMLInputRep
 * returns null.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Registry;

public class GroupParameter extends Parameter implements needsRegistry
{
    private Registry _reg;

    public GroupParameter()
    {
        this(null);
    }

    public GroupParameter(final String name)
    {
        this(name, null);
    }

    public GroupParameter(final String name, final String value)
    {
        super(name, value);
    }
    
    public void setRegistry(final Registry reg) 
    {
        _reg = reg;
    }

    /**
     * Returns a notice paragraph instead of a select when the registry has no groups, and null
     * when the name or registry is missing.
     */
    public String getHTMLInputRep() 
    {  
        if ( getName() != null && _reg != null )
        {
            if ( _reg.numberOfGroups() > 0 ) 
            {
                StringBuffer buffer = new StringBuffer();
                String value = getValue();

                buffer.append("<select name=\""); 
                buffer.append("metis_");
                buffer.append(getName());
                buffer.append("\">\n");
                // The placeholder carries no value attribute, so its label is what the browser
                // posts, and handleHttpRequest maps it to null.
                buffer.append("<option>Select A Group</option>\n");

                Iterator itr = _reg.getGroupNames();
                while ( itr.hasNext() ) 
                {
                    String name = (String) itr.next();
                    buffer.append("<option value=\"");
                    buffer.append(name);
                    buffer.append("\"");
                    if ( name.equals(value) )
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
                return "<p>No Groups Available!</p>\n";
            }
        }
        else
        {
            return null;
        }
    }

    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        String value = request.getParameter("metis_"+getName()); 

        // Blank input and the placeholder label both clear the action's parameter.
        if ( value != null && !value.trim().equals("") && !value.trim().equals("Select A Group") ) 
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }
}
