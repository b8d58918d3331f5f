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
        // A parameter without a name renders nothing: null is returned instead of an input.
        if ( getName() != null )
        {
            StringBuffer buffer = new StringBuffer();
    
            buffer.append("<input type=\"text\" name=\""); 
            // The input is named "metis_" plus the name, and handleHttpRequest reads the same
            // prefix back, so the two must change together.
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\"");
            if ( getValue() != null ) 
            {
                buffer.append(" value=\""); 
                // Escaping keeps quotes and markup inside the attribute: say "hi" is written as
                // say &quot;hi&quot;.
                buffer.append(escapeHtml(getValue()));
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
     * Returns the text with the characters that HTML gives a meaning,
     * quotes included, written as entities.
     */
    protected static String escapeHtml(final String text)
    {
        // The text must not be null. It is read in a single pass, so the "&" of an entity written
        // here is never escaped again.
        StringBuffer out = new StringBuffer(text.length());

        for ( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt(i);

            switch ( c )
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }

        return out.toString();
    }

    /**
     * Reads the parameter's value from the request and sets it in the
     * action; a blank value means null.
     */
    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        String value = request.getParameter("metis_"+getName()); 

        // A whitespace-only value counts as blank and becomes null, but a non-blank value is
        // stored untrimmed.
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

        // A null value gives an empty element, which init reads back as null.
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

        // Unlike a request value, the text is not trimmed, so a whitespace-only text is kept as
        // the value.
        if ( value != null && !value.equals("") )
            setValue(value);
        else
            setValue(null);
    }
}
