/*
 * Presents the events of an injected repository as a five-row HTML select list keyed by event id,
 * copies the submitted choice back into an Action, and keeps a sorted set of the chosen event's
 * attribute names. The repository must be supplied through setEventRepository before setValue for
 * the attribute set to fill, because loadAttributes does nothing while it is null. Each change of
 * value through setValue reloads the attributes, and a null value empties them.
 */
package metis.parameters;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.events.Event;
import metis.events.Repository;
import metis.util.Id;

public class EventParameter extends Parameter implements needsEventRepository
{
    /**
     * Sorted and free of duplicates because it is a TreeSet; filled by loadAttributes and read
     * through getAttributes and numberOfAttributes.
     */
    private SortedSet _attributes = new TreeSet();
    private Repository _rep = null;

    public EventParameter()
    {
        this(null);
    }

    public EventParameter(final String name)
    {
        this(name, null);
    }

    public EventParameter(final String name, final String value)
    {
        super(name, value);
    }

    public Iterator getAttributes()
    {
        return _attributes.iterator();
    }

    /**
     * Returns null when the name or repository is missing, and a notice paragraph when the
     * repository holds no events. Otherwise it returns a select named metis_ plus the parameter
     * name whose option values are event ids; the option whose id equals the stored value is
     * marked SELECTED, so a value of "4" preselects event 4.
     */
    public String getHTMLInputRep() 
    {  
        if ( getName() != null && _rep != null )
        {
            StringBuffer buffer = new StringBuffer();
            
            if ( _rep.numberOfEvents() > 0 ) 
            {
                String value = getValue();
                Id id = null;
                if ( value != null && !value.trim().equals("") )
                    id = Id.valueOf(Integer.parseInt(value));
            
                Iterator itr = _rep.getEvents();

                buffer.append("<select name=\""); 
                buffer.append("metis_");
                buffer.append(getName());
                buffer.append("\" size=\"5\">\n");
                // This placeholder has no value attribute, so a browser posts its label text,
                // which handleHttpRequest turns into null.
                buffer.append("<option>Select An Event</option>\n");
                while ( itr.hasNext() ) 
                {
                    Event event = (Event) itr.next();
                    buffer.append("<option value=\"");
                    buffer.append(""+event.getId().intValue());
                    buffer.append("\"");
                    if ( event.getId().equals(id) )
                        buffer.append(" SELECTED");
                    buffer.append(">");
                    buffer.append(event.getName());
                    buffer.append("</option>\n");
                }
                buffer.append("</select>\n");
            }
            else
            {
                buffer.append("<p>No Events Available!</p>\n");
            }

            return buffer.toString();
        }
        else
        {
            return null;
        }
    }

    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        // Blank input and the placeholder label both set the action's parameter to null instead of
        // passing the string through.
        String value = request.getParameter("metis_"+getName()); 

        if ( value != null && !value.trim().equals("") && !value.trim().equals("Select An Event") ) 
            action.setParameter(getName(), value);
        else
            action.setParameter(getName(), null);
    }
 
    public void loadAttributes()
    {
        if ( _rep != null ) 
        {
            String value = getValue();
            Id id = null;
            if ( value != null && !value.trim().equals("") )
                id = Id.valueOf(Integer.parseInt(value));
 
            Event event = _rep.get(id);
            
            // Cleared before reloading so the attributes of a previously chosen event do not stay
            // in the set.
            _attributes.clear();

            if ( event.numberOfAttributes() > 0 ) 
            {
                Iterator itr = event.getAttributeNames();
                while ( itr.hasNext())
                {
                    String attname = (String) itr.next(); 
                    // The two framework entries are left out, so the set holds only the event's
                    // own attribute names.
                    if ( !attname.equals("metis_time_stamp") && !attname.equals("metis_event_name") )
                        _attributes.add(attname);
                }
            }
        }
    }

    public int numberOfAttributes()
    {
        return _attributes.size();
    }
   
    public void setEventRepository(final Repository rep)
    {
        _rep = rep;
    }

    public void setValue(final String value)
    {
        // The old value is read before the superclass stores the new one, so setting the same id
        // again skips the reload.
        String previous = getValue();

        super.setValue(value);

        if (value == null)
        {
            _attributes.clear(); 
        }
        else if (!value.equals(previous))
        {
            loadAttributes();
        }
    }
}
