package metis.parameters;

import java.net.URL;

/**
 * This class is used to represent metis parameters which can be modified
 * through the web or action interfaces and hold a URL value.  
 */
public class UrlParameter extends Parameter
{
    /**
     * Creates an empty url parameter.
     */
    public UrlParameter()
    {
        this(null);
    }

    /**
     * Creates an url parameter whose name is set to the specified name.
     *
     * @param name
     *
     * The name of this parameter.
     */
    public UrlParameter(final String name)
    {
        this(name, null);
    }

    /**
     * Creates a url parameter and sets its name and value to those specified.
     * Note that this method does not insure that the value of the parameter is
     * a valid URL.
     */
    public UrlParameter(final String name, final String value)
    {
        super(name, value);
    }

    /**
     * This method returns the URL object represented by this parameter.    
     *
     * @return
     *
     * The URL represented by this parameter.
     */
    public URL urlValue()
    {
        URL url = null;
        String val = getValue();

        if ( val != null )
        {
            try
            {
                // A malformed value, such as a bare host name without a protocol, yields null
                // instead of throwing.
                url = new URL(val);
            }
            catch(Exception e)
            {
                // no need to do anything here.
                url = null;
            }
        }

        return url;
    }

    /**
     * This method returns true if this parameter's value represents a valid
     * URL.  If it does, true is returned.  Otherwise the superclass of this
     * class is queried for validity.
     *
     * @return
     *
     * True if this parameter's value represents a valid URL. False otherwise.
     */
    public boolean valid()
    {
        // A value that is not a URL still counts as valid if Parameter.valid() accepts it.
        if ( urlValue() != null )
            return true;
        else
            return super.valid();
    }
}
