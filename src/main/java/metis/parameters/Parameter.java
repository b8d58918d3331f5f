package metis.parameters;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;

import org.jdom.Element;

/**
 * This class is the base of the metis parameters, which can be modified
 * through the web or action interfaces.  A parameter has a name and a
 * string value.
 */
public class Parameter
{
    private String _name;
    private String _value;

    /**
     * Creates a parameter and sets its name and value to those specified.
     */
    public Parameter(final String name, final String value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }

    public void setValue(final String value)
    {
        _value = value;
    }

    /**
     * Returns true if a value is set.
     */
    public boolean valid()
    {
        return _value != null;
    }

    /**
     * Returns a text input named after the parameter showing its value,
     * or null when the parameter has no name.
     */
    public String getHTMLInputRep() 
    {  
        if ( getName() != null )
        {
            StringBuffer buffer = new StringBuffer();
    
            buffer.append("<input type=\"text\" name=\""); 
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\"");
            if ( getValue() != null ) 
            {
                buffer.append(" value=\""); 
                buffer.append(getValue());
                buffer.append("\"");
            }
            buffer.append("/>");

            return buffer.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads the parameter's value from the request and sets it in the
     * action; a blank value means null.
     */
    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        String value = request.getParameter("metis_"+getName()); 

        if ( value != null && !value.trim().equals("") )
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }

    /**
     * Creates an element named after the parameter holding its value.
     */
    public Element createElement()
    {
        Element param = new Element(getName());

        if ( getValue() != null )
            param.addContent(getValue());

        return param;
    }

    /**
     * Reads the value back from the element's text; empty means null.
     */
    public void init(final Element param)
    {
        String value = param.getText();

        if ( value != null && !value.equals("") )
            setValue(value);
        else
            setValue(null);
    }
}
