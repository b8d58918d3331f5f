/*
 * Renders a masked password input named metis_ plus the parameter name, prefilled with the stored
 * value after escapeHtml, and returns null when the parameter has no name.
 */
package metis.parameters;

public class PasswordParameter extends Parameter 
{
    public PasswordParameter()
    {
        this(null);
    }

    public PasswordParameter(final String name)
    {
        this(name, null);
    }

    public PasswordParameter(final String name, final String value)
    {
        super(name, value);
    }

    public String getHTMLInputRep() 
    {  
        if ( getName() != null )
        {
            StringBuffer buffer = new StringBuffer();
    
            buffer.append("<input type=\"password\" name=\""); 
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\"");
            // Without a stored value the value attribute is left out, so the field starts empty.
            if ( getValue() != null ) 
            {
                buffer.append(" value=\""); 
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
}
