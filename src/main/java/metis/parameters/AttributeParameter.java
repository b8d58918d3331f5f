/*
 * Renders a drop-down of the attributes of the Event given to setEvent, and turns the submitted
 * choice back into an action parameter. The field is named "metis_" plus the parameter name. Each
 * option's value is ':' plus the attribute name, which is also the form the stored value takes.
 * setEvent has to be called before getHTMLInputRep, which returns null until an event is set.
 */
package metis.parameters;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.events.Event;

public class AttributeParameter extends Parameter implements needsEvent {

    private Event _event;

    public AttributeParameter () {
        this(null);
    }

    public AttributeParameter (String name) {
        this(name, null);
    }

    public AttributeParameter (String name, String value) {

        super(name, value);

    }

    /**
     * Returns null when no name or event is set, a notice paragraph when the event has no
     * attributes, and otherwise the select element.
     */
    public String getHTMLInputRep () {

        if ((getName() == null) || (_event == null)) {

            return null;

        }

        StringBuffer buffer = new StringBuffer();
        String value = getValue();

        if (_event.numberOfAttributes() > 0) {

            buffer.append("<select name=\"");
            buffer.append("metis_");
            buffer.append(getName());
            buffer.append("\">\n");

            buffer.append("<option>Select An Attribute</option>\n");

            Iterator itr = _event.getAttributeNames();

            while (itr.hasNext()) {

                String name = (String)itr.next();

                buffer.append("<option value=\"");
                buffer.append(':' + name);
                buffer.append("\"");

                // substring(1) drops the leading ':' so that a stored ":size" matches the
                // attribute name "size".
                if ((value != null) && (name.equals(value.substring(1)))) {

                    buffer.append(" SELECTED");

                }

                buffer.append(">");
                buffer.append(name);
                buffer.append("</option>\n");

            }

            buffer.append("</select>\n");
            return buffer.toString();

        } else {

            // No select is emitted here, so no field for this parameter is submitted and
            // handleHttpRequest reads null.
            return "<p>No Attributes Present!</p>\n";

        }

    }

    public void handleHttpRequest (HttpServletRequest request, Action action) {

        String value = request.getParameter("metis_" + getName());

        // The prompt option has no value attribute, so a browser submits its text; that text and
        // blank input both clear the parameter to null.
        if ((value == null) ||
            (value.trim().equals("")) ||
            (value.trim().equals("Select An Attribute"))) {

            action.setParameter(getName(), null);

        } else {

            action.setParameter(getName(), value);

        }

    }

    public void setEvent (Event event) {
        _event = event;
    }

}
