/*
 * Lets a template file be chosen from a directory and extracts the field names marked in that
 * file. The select lists the directory's entries by name, handleHttpRequest copies the chosen name
 * into an Action, and setValue reloads the fields whenever the stored name changes.
 * setTemplateDirectory must be called first, since rendering returns null and loadFields does
 * nothing while the directory is null.
 */
package metis.parameters;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;

public class TemplateParameter extends Parameter
{
    /**
     * Sorted, duplicate-free set of field names found between pairs of @ signs in the selected
     * template.
     */
    private SortedSet _fields = new TreeSet();
    private File _templates = null;

    public TemplateParameter()
    {
        this(null);
    }

    public TemplateParameter(final String name)
    {
        this(name, null);
    }

    public TemplateParameter(final String name, final String value)
    {
        super(name, value);
    }

    public Iterator getFields()
    {
        return _fields.iterator();
    }

    public String getHTMLInputRep() 
    {  
        if ( getName() != null && _templates != null )
        {
            // File.list returns null when the path is not a directory or cannot be read, which is
            // handled like an empty directory.
            String[] files = _templates.list();

            if ( files != null && files.length > 0 ) 
            {
                StringBuffer buffer = new StringBuffer();
                String value = getValue();

                buffer.append("<select name=\""); 
                buffer.append("metis_");
                buffer.append(getName());
                buffer.append("\">\n");
                buffer.append("<option>Select A Template</option>\n");
                for ( int i = 0; i < files.length; i++ ) 
                {
                    buffer.append("<option value=\"");
                    buffer.append(files[i]);
                    buffer.append("\"");
                    if ( files[i].equals(value) ) 
                        buffer.append(" SELECTED");
                    buffer.append(">");
                    buffer.append(files[i]);
                    buffer.append("</option>\n");
                }
                buffer.append("</select>\n");

                return buffer.toString();
            }
            else
            {
                return "<p>No Templates Available!</p>\n";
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
        if ( value != null && !value.trim().equals("") && !value.trim().equals("Select A Template") ) 
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }

    public void loadFields()
    {
        if ( _templates != null ) 
        {
            File templateFile = new File(_templates, new File(getValue()).getName());

            _fields.clear();

            if ( templateFile.exists() && templateFile.isFile() )
            {
                StringBuffer template = new StringBuffer();

                // If reading fails the stack trace is printed and the lines read so far are still
                // scanned.
                try
                {
                    BufferedReader reader = new BufferedReader(new FileReader(templateFile));
                    String line = reader.readLine(); 
                    while ( line != null ) 
                    {
                        template.append(line);
                        template.append("\n");
                        line = reader.readLine();
                    }
                    reader.close();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                
                String file = template.toString();

                int first = file.indexOf("@"); // First at sign.
                int second = 0;
                String field = null;

                // Each @ opens a field that the next @ closes, so "Dear @name@, @date@" yields
                // date and name, and "@@" yields an empty name.
                while ( first != -1 )
                {
                    second = file.indexOf("@", first + 1); // Need matching sign.
                    
                    // An unmatched final @ discards every field found, so "@a@ and @b" leaves the
                    // set empty.
                    if ( second == -1 || second <= first ) 
                    {
                        _fields.clear();

                        break;
                    }

                    field = file.substring(first+1, second);

                    _fields.add(field);

                    first = file.indexOf("@", second+1);
                }
            }
        }
    }

    public int numberOfFields()
    {
        return _fields.size();
    }
   
    public void setTemplateDirectory(final File dir)
    {
        _templates = dir;
    }

    public void setValue(final String value)
    {
        // The old value is kept so setting the same template name twice does not reread the file.
        String previous = getValue();

        super.setValue(value);

        if (value == null)
        {
            _fields.clear(); 
        }
        else if (!value.equals(previous))
        {
            loadFields();
        }
    }
}
