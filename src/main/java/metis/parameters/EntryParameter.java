/*
 * Renders a drop-down of the user, group and role names held by the Registry given to setRegistry,
 * and stores the submitted name as an action parameter. Names are used as option values with no
 * prefix, so the stored value does not record which kind of entry was chosen. setRegistry has to
 * be called before getHTMLInputRep, which returns null without it.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.user.Registry;

public class EntryParameter extends Parameter implements needsRegistry {

    private Registry _reg;

    public EntryParameter () {
        this(null);
    }

    public EntryParameter (String name) {
        this(name, null);
    }

    public EntryParameter (String name, String value) {

        super(name, value);

    }

    public void setRegistry (Registry reg) {
        _reg = reg;
    }

    public String getHTMLInputRep () {

        if ((getName() == null) || (_reg == null)) {

            return null;
            
        }

        // The select is built when the registry has any entries; each of the three sections below
        // is added only when its own count is above zero.
        if (_reg.numberOfEntries() > 0) {
            
            StringBuffer buffer = new StringBuffer();
            // A null value matches no name, so nothing is marked SELECTED and the browser shows
            // the prompt option first.
            String value = getValue();

            buffer.append("<select name=\"");
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\">\n");

            buffer.append("<option>Select An Entry</option>\n");

            if (_reg.numberOfUsers() > 0) {

                // Section headers carry no value attribute, so choosing one submits its label
                // text, which handleHttpRequest discards.
                buffer.append("<option>-- Users --</option>\n");

                Iterator itr = _reg.getUserNames();

                while (itr.hasNext()) {

                    String name = (String)itr.next();
                    
                    buffer.append("<option value=\"");
                    buffer.append(name);
                    buffer.append("\"");

                    // The same comparison runs in every section, so a name present as both a user
                    // and a group is marked SELECTED in both lists.
                    if (name.equals(value)) {
                        
                        buffer.append(" SELECTED");
                        
                    }

                    buffer.append(">");
                    buffer.append(name);
                    buffer.append("</option>\n");
                    
                }
                
            }

            if (_reg.numberOfGroups() > 0) {

                buffer.append("<option>-- Groups --</option>\n");

                // Groups follow users and roles come last, each in the order the registry's
                // iterator returns names.
                Iterator itr = _reg.getGroupNames();

                while (itr.hasNext()) {

                    String name = (String)itr.next();
                    
                    buffer.append("<option value=\"");
                    buffer.append(name);
                    buffer.append("\"");

                    if (name.equals(value)) {
                        
                        buffer.append(" SELECTED");
                        
                    }

                    buffer.append(">");
                    buffer.append(name);
                    buffer.append("</option>\n");
                    
                }
                
            }

            if (_reg.numberOfRoles() > 0) {

                buffer.append("<option>-- Roles --</option>\n");

                Iterator itr = _reg.getRoleNames();

                while (itr.hasNext()) {

                    String name = (String)itr.next();
                    
                    buffer.append("<option value=\"");
                    buffer.append(name);
                    buffer.append("\"");

                    if (name.equals(value)) {
                        
                        buffer.append(" SELECTED");
                        
                    }

                    buffer.append(">");
                    buffer.append(name);
                    buffer.append("</option>\n");
                    
                }
                
            }

            buffer.append("</select>\n");
            return buffer.toString();
            
        } else {

            // Returned instead of a select when numberOfEntries is zero, so no field for this
            // parameter is submitted and handleHttpRequest then reads null and clears the
            // parameter.
            return "<p>No Users, Groups, or Roles Available!</p>\n";

        }

    }

    public void handleHttpRequest (HttpServletRequest request, Action 
                                   action) {
        
        String value = request.getParameter("metis_" + getName());

        // Blank input, the prompt and the three section labels all clear the parameter to null;
        // every other submitted name is stored unchanged.
        if ((value == null) || 
            (value.trim().equals("")) || 
            (value.trim().equals("-- Users --")) ||
            (value.trim().equals("-- Groups --")) || 
            (value.trim().equals("-- Roles --")) || 
            (value.trim().equals("Select An Entry"))) {

            action.setParameter(getName(), null);

        } else {

            action.setParameter(getName(), value);
                
        }
        
    }
    
}
