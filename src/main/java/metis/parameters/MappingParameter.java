/*
 * Pairs a free text value with a binding to one user or group of an injected registry. The HTML
 * form has two fields, a text input named metis_ plus the name and a select with a further
 * _binding suffix. handleHttpRequest reads both, sending the text to the Action and keeping the
 * chosen id in this object's binding field. createElement and init store and restore that binding
 * as a binding attribute on the superclass's element.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Group;
import metis.user.Registry;
import metis.user.User;
import metis.util.Id;

import org.jdom.Element;

public class MappingParameter extends Parameter implements needsRegistry
{
    private Registry _reg;
    /**
     * Null means unbound; isBound tests exactly this.
     */
    private Id _binding; 

    public MappingParameter()
    {
        this(null);
    }

    public MappingParameter(final String name)
    {
        this(name, null);
    }

    public MappingParameter(final String name, final String value)
    {
        super(name, value);
    }

    public Id getBinding()
    {
        return _binding;
    }

    public String getHTMLInputRep() 
    {  
        // Returns null unless a name and registry exist and the registry holds at least one user
        // or group combined.
        if ( getName() != null && 
             _reg != null && 
             (_reg.numberOfUsers() + _reg.numberOfGroups()) > 0 ) 
        {
            StringBuffer buffer = new StringBuffer();
            String value = getValue();

            buffer.append("<input name=\""); 
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\" type=\"text\" ");
            if ( value != null ) 
            {
                buffer.append("value=\""); 
                // The value goes through escapeHtml before being placed inside the quoted
                // attribute.
                buffer.append(escapeHtml(value));
                buffer.append("\" ");
            }
            buffer.append("/>\n");
            buffer.append("<select name=\""); 
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("_binding");
            buffer.append("\">\n");
            // Users and groups share one list, so an option's value alone does not tell whether it
            // is a user id or a group id.
            buffer.append("<option>Select A User Or Group</option>\n");

            if ( _reg.numberOfUsers() > 0 )
            {
                // Like the placeholder, the separator options have no value attribute, so choosing
                // one posts its label text.
                buffer.append("<option>-- Users --</option>\n");
                Iterator itr = _reg.getUsers();
                while ( itr.hasNext() ) 
                {
                    User user = (User) itr.next();
                    buffer.append("<option value=\"");
                    buffer.append(""+user.getId().intValue());
                    buffer.append("\"");
                    if ( user.getId().equals(getBinding()) )
                        buffer.append(" SELECTED");
                    buffer.append(">");
                    buffer.append(user.getName());
                    buffer.append("</option>\n");
                }
            }

            if ( _reg.numberOfGroups() > 0 )
            {
                buffer.append("<option>-- Groups --</option>\n");
                Iterator itr = _reg.getGroups();
                while ( itr.hasNext() ) 
                {
                    Group group = (Group) itr.next();
                    buffer.append("<option value=\"");
                    buffer.append(""+group.getId().intValue());
                    buffer.append("\"");
                    if ( group.getId().equals(getBinding()) )
                        buffer.append(" SELECTED");
                    buffer.append(">");
                    buffer.append(group.getName());
                    buffer.append("</option>\n");
                }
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

        if ( value != null && !value.trim().equals("") )
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);

        String uid = request.getParameter("metis_"+getName()+"_binding"); 
        // Every label-only option is rejected here; any other string must be a decimal id or
        // Integer.parseInt throws NumberFormatException.
        if ( uid != null && 
             !uid.trim().equals("") && 
             !uid.trim().equals("-- Users --") && 
             !uid.trim().equals("-- Groups --") && 
             !uid.trim().equals("Select A User Or Group")) 
        {
            Id id = Id.valueOf(Integer.parseInt(uid));
            setBinding(id);
        }
        else
        {
            setBinding(null);
        }
    }

    public boolean isBound() 
    {
        return (_binding != null);
    }

    public void setBinding(final Id id)
    {
        _binding = id;
    }

    public void setRegistry(final Registry reg) 
    {
        _reg = reg;
    }

    public Element createElement()
    {
        Element param = super.createElement(); 

        Id id = getBinding();

        // An unbound parameter is written with the integer of Id.NULL_ID instead of leaving the
        // attribute out, so init finds a binding attribute on elements this method produced.
        if ( id != null ) 
            param.setAttribute("binding", ""+id.intValue()); 
        else
            param.setAttribute("binding", Id.NULL_ID.intValue()+"");

        return param;
    }

    public void init(final Element param)
    {
        super.init(param);

        String binding = param.getAttribute("binding").getValue();

        // The NULL_ID marker written by createElement reads back as null, so a save and reload
        // leaves an unbound parameter unbound.
        if ( binding != null && !binding.equals(Id.NULL_ID.intValue()+"") )
        {
            Id id = Id.valueOf(Integer.parseInt(binding));
            setBinding(id);
        }
        else
        {
            setBinding(null);
        }
    }
}
