/*
 * Lets a date parameter hold either a fixed timestamp picked from six select boxes (month, day,
 * year, hour, minute, second) or a reference to one of the current Event's attributes.
 * getHTMLInputRep prints a radio button named metis_dateType ahead of each choice.
 * handleHttpRequest reads that radio to decide which fields to read back. Fixed timestamps are
 * stored as text from Constants.FORMATTER, and attribute references as ':' plus the attribute
 * name. setEvent must be called before rendering.
 */
package metis.parameters;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.events.Event;
import metis.util.Constants;

public class DateAttributeParameter extends Parameter implements needsEvent {

    private Event _event;

    public DateAttributeParameter () {
        this(null);
    }

    public DateAttributeParameter (String name) {
        // A named parameter defaults to the current time, formatted with the same formatter that
        // dateValue parses with.
        this(name, Constants.FORMATTER.format(Calendar.getInstance().getTime()));
    }

    public DateAttributeParameter (String name, String value) {

        super(name, value);

    }

    /**
     * Parses the given text, or the stored value when the argument is null, with
     * Constants.FORMATTER. Unparseable text, such as an attribute reference like ":start", yields
     * null rather than an exception.
     */
    public Date dateValue (String value) {

        String timestamp = null;

        if (value == null) {

            timestamp = getValue();

        } else {

            timestamp = value;

        }

        if (timestamp != null) {

            try {

                return Constants.FORMATTER.parse(timestamp);

            } catch (Exception e) {

                return null;

            }

        } else {

            return null;

        }

    }

    /**
     * A parseable timestamp is enough; otherwise, as for an attribute reference, the decision
     * falls to the base class check.
     */
    public boolean valid() {

        if (dateValue(null) != null) {

            return true;

        } else {

            return super.valid();

        }

    }

    public String getHTMLInputRep () {

        if ((getName() == null) || (_event == null)) {

            return null;

        }

        // When the stored value is not a timestamp, such as an attribute reference, the boxes show
        // the current time instead.
        Date d = dateValue(null);

        StringBuffer buffer = new StringBuffer();
        Calendar c = Calendar.getInstance();

        if (d != null) {

            c.setTime(d);

        }


        // The specific-date radio is always rendered checked, even when the stored value is an
        // attribute reference, so resubmitting without touching the radios stores a date.
        buffer.append("<input name=\"metis_dateType\" type=\"radio\"");
        buffer.append(" value=\"specific\" CHECKED /> Specific Date: ");

        // Calendar months are zero-based, the form shows 1 to 12
        renderMonth(buffer, c.get(Calendar.MONTH) + 1);
        buffer.append("/");
        renderDay(buffer, c.get(Calendar.DAY_OF_MONTH));
        buffer.append("/");
        renderYear(buffer, c.get(Calendar.YEAR));
        buffer.append(" ");
        renderHour(buffer, c.get(Calendar.HOUR_OF_DAY));
        buffer.append(":");
        renderMinute(buffer, c.get(Calendar.MINUTE));
        buffer.append(":");
        renderSecond(buffer, c.get(Calendar.SECOND));

        // The attribute radio and its select appear only when the event has attributes; otherwise
        // the form offers only a specific date.
        if (_event.numberOfAttributes() > 0) {

            String value = getValue();

            buffer.append("<br />");
            buffer.append("<input name=\"metis_dateType\"");
            buffer.append(" type=\"radio\"");
            buffer.append(" value=\"attribute\" /> From Attribute: ");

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

                // The leading ':' of the stored reference is dropped before comparing with
                // attribute names.
                if ((value != null) && (name.equals(value.substring(1)))) {

                    buffer.append(" SELECTED");

                }

                buffer.append(">");
                buffer.append(name);
                buffer.append("</option>\n");

            }

            buffer.append("</select>\n");

        }

        return buffer.toString();

    }

    public void renderDay (StringBuffer buffer, int day) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_day");
        buffer.append("\">\n");

        // Days 1 to 31 are offered for every month, with the chosen day preselected.
        for (int i = 1; i < 32; i++) {

            buffer.append("    <option");

            if (i == day) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void renderHour (StringBuffer buffer, int hour) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_hour");
        buffer.append("\">\n");

        for (int i = 0; i < 24; i++) {

            buffer.append("    <option");

            if (i == hour) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void renderMinute (StringBuffer buffer, int minute) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_minute");
        buffer.append("\">\n");

        for (int i = 0; i < 60; i++) {

            buffer.append("    <option");

            if (i == minute) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void renderMonth (StringBuffer buffer, int month) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_month");
        buffer.append("\">\n");

        for (int i = 1; i < 13; i++) {

            buffer.append("    <option");

            if (i == month) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void renderSecond (StringBuffer buffer, int second) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_second");
        buffer.append("\">\n");

        for (int i = 0; i < 60; i++) {

            buffer.append("    <option");

            if (i == second) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void renderYear (StringBuffer buffer, int year) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_year");
        buffer.append("\">\n");

        // The list starts at the smaller of 2002 and the selected year and stops before the larger
        // of 2023 and year + 21. The selected year is therefore always listed, with at least
        // twenty later years after it.
        for (int i = Math.min(2002, year); i < Math.max(2023, year + 21); i++) {

            buffer.append("    <option");

            if (i == year) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    public void handleHttpRequest (HttpServletRequest request, Action action) {

        String dateType = request.getParameter("metis_dateType");

        // The radio value picks the source; a value other than "specific" or "attribute" leaves
        // the action untouched.
        if (dateType.equals("specific")) {

            String mn = request.getParameter("metis_" + getName() + "_month");
            String day = request.getParameter("metis_" + getName() + "_day");
            String year = request.getParameter("metis_" + getName() + "_year");
            String hour = request.getParameter("metis_" + getName() + "_hour");
            String min = request.getParameter("metis_" + getName() + "_minute");
            String sec = request.getParameter("metis_" + getName() + "_second");

            // The Calendar starts at the current moment, so any field not set below, such as
            // milliseconds, keeps its current value.
            Calendar c = Calendar.getInstance();

            try {

                // The form's 1-to-12 month is shifted to Calendar's zero-based month, so a
                // submitted "3" becomes 2. With the default lenient Calendar, day 31 of month 2
                // rolls over into the following month instead of failing.
                c.set(Calendar.MONTH, Integer.parseInt(mn) - 1);
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                c.set(Calendar.YEAR, Integer.parseInt(year));
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                c.set(Calendar.MINUTE, Integer.parseInt(min));
                c.set(Calendar.SECOND, Integer.parseInt(sec));

                Date d = c.getTime();

                action.setParameter(getName(), Constants.FORMATTER.format(d));

            } catch (Exception e) {

                // A missing or non-numeric field makes parseInt throw, and the parameter is then
                // cleared to null.
                action.setParameter(getName(), null);

            }

        } else if (dateType.equals("attribute")) {

            String value = request.getParameter("metis_" + getName());

            // Blank input, or the prompt text a browser submits for the prompt option (which has
            // no value attribute), clears the parameter.
            if ((value == null) ||
                (value.trim().equals("")) ||
                (value.trim().equals("Select An Attribute"))) {

                action.setParameter(getName(), null);

            } else {

                action.setParameter(getName(), value);

            }

        }

    }

    public void setEvent (Event event) {
        _event = event;
    }

}
