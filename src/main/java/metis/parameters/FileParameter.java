package metis.parameters;

import java.io.File;

/**
 * This class represents a metis parameter whose value holds the name of a file
 * relative to the working directory.  If the value of this parameter is set
 * during creation, the working directory of the container will be used as the
 * basepath for the specified value.  
 */
public class FileParameter extends Parameter
{
    public FileParameter()
    {
        this(null);
    }

    public FileParameter(final String name)
    {
        this(name, null);
    }

    public FileParameter(final String name, final String value)
    {
        super(name, value);
    }

    /**
     * This method returns a file handle to the file located at the relative
     * path stored within this parameter's value.
     */
    public File fileValue()
    {
        // Null when the value is null or constructing the File throws. A relative value resolves
        // against the process working directory.
        File file = null;

        String path = getValue();
        
        if ( path != null ) 
        {
            try
            {
                file = new File(path);
            }
            catch(Exception e)
            {
                file = null;
            }
        }

        return file;
    }
}
