/*
 * Lists the roles of an injected registry in an HTML select whose option values are role ids, and
 * copies the submitted id into an Action. Rendering needs setRegistry first: without a registry or
 * name it returns null, and with no roles it returns a notice paragraph.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Registry;
import metis.user.Role;
import metis.util.Id;

public class RoleParameter extends Parameter implements needsRegistry
{
    private Registry _reg; 

    public RoleParameter()
    {
        this(null);
    }

    public RoleParameter(final String name)
    {
        this(name, null);
    }

    public RoleParameter(final String name, final String value)
    {
        super(name, value);
    }
    
    public void setRegistry(final Registry reg) 
    {
        _reg = reg;
    }

    public String getHTMLInputRep() 
    {  
        if ( getName() != null && _reg != null )
        {
            if ( _reg.numberOfRoles() > 0 )
            {
                StringBuffer buffer = new StringBuffer();
                String value = getValue();

                Id rId = null;
                // The stored value must be a decimal role id here, since a non-numeric string
                // makes Integer.parseInt throw NumberFormatException. A null value leaves rId
                // null, so no option is marked.
                if ( value != null )
                    rId = Id.valueOf(Integer.parseInt(value));

                buffer.append("<select name=\""); 
                buffer.append("metis_");
                buffer.append(getName());
                buffer.append("\">\n");
                buffer.append("<option>Select A Role</option>\n");

                Iterator itr = _reg.getRoles();
                while ( itr.hasNext() ) 
                {
                    Role role = (Role) itr.next();
                    buffer.append("<option value=\"");
                    buffer.append(""+role.getId().intValue());
                    buffer.append("\"");
                    // Ids are compared with equals, so a value of "3" preselects the role whose id
                    // is 3.
                    if ( role.getId().equals(rId) )
                        buffer.append(" SELECTED");
                    buffer.append(">");
                    buffer.append(role.getName());
                    buffer.append("</option>\n");
                }
                buffer.append("</select>\n");

                return buffer.toString();
            }
            else
            {
                return "<p>No Roles Available!</p>\n";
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

        // Blank input and the placeholder label, which is posted because that option has no value
        // attribute, both clear the parameter.
        if ( value != null && !value.trim().equals("") && !value.trim().equals("Select A Role") )
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }
}
