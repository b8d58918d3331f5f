/*
 * Stores a timestamp as text in the Constants.FORMATTER format and edits it through six select
 * boxes. Each box is named "metis_" plus the parameter name plus _month, _day, _year, _hour,
 * _minute or _second. getHTMLInputRep spreads the stored value over the boxes through the render
 * methods. handleHttpRequest rebuilds a Calendar from the same six fields and formats it back.
 * valid accepts only values that parse.
 */
package metis.parameters;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;
import metis.util.Constants;

public class DateParameter extends Parameter {

    public DateParameter () {

        this(null);

    }

    public DateParameter (String name) {

        // A named parameter starts at the current time, formatted so dateValue can parse it back.
        this(name, Constants.FORMATTER.format(Calendar.getInstance().getTime()));

    }

    public DateParameter (String name, String value) {

        super(name, value);

    }

    /**
     * Returns null for a missing value or for text the formatter cannot parse, so callers check
     * for null rather than catch an exception.
     */
    public Date dateValue () {

        String timestamp = getValue();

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

    public String getHTMLInputRep () {

        if (getName() == null) {

            return null;

        }

        Date d = dateValue();

        StringBuffer buffer = new StringBuffer();
        Calendar c = Calendar.getInstance();

        // A missing or unparseable value leaves the calendar at the current time, so the boxes
        // show now.
        if (d != null) {

            c.setTime(d);

        }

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

        return buffer.toString();

    }

    public void handleHttpRequest (HttpServletRequest request, Action action) {

        try {

            // Each field is read under the same name its render method gave the select; renaming
            // one side alone breaks the round trip.
            String mn = request.getParameter("metis_" + getName() + "_month");
            String day = request.getParameter("metis_" + getName() + "_day");
            String year = request.getParameter("metis_" + getName() + "_year");
            String hour = request.getParameter("metis_" + getName() + "_hour");
            String min = request.getParameter("metis_" + getName() + "_minute");
            String sec = request.getParameter("metis_" + getName() + "_second");

            // Starting from the current moment, fields not set below, such as milliseconds, keep
            // their current values before formatting.
            Calendar c = Calendar.getInstance();

            // Months arrive as 1 to 12 and Calendar counts from 0, so "12" becomes 11. The default
            // lenient Calendar turns day 31 of month 4 into the first day of month 5 rather than
            // failing.
            c.set(Calendar.MONTH, Integer.parseInt(mn) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
            c.set(Calendar.YEAR, Integer.parseInt(year));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
            c.set(Calendar.MINUTE, Integer.parseInt(min));
            c.set(Calendar.SECOND, Integer.parseInt(sec));

            Date d = c.getTime();

            action.setParameter(getName(), Constants.FORMATTER.format(d));

        } catch (Exception e) {

            // Any missing field (parseInt(null) throws) or non-numeric text lands here and clears
            // the parameter to null.
            action.setParameter(getName(), null);

        }

    }

    public void renderDay (StringBuffer buffer, int day) {

        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_day");
        buffer.append("\">\n");

        // Day choices run 1 to 31 whatever the month.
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

        // Hours use the 24-hour range 0 to 23, matching Calendar.HOUR_OF_DAY.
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

        // Starts at the smaller of 2002 and the selected year and ends before the larger of 2023
        // and year + 21. The selected year is always listed, followed by at least twenty more.
        for (int i = Math.min(2002, year); i < Math.max(2023, year + 21); i++) {

            buffer.append("    <option");

            if (i == year) {

                buffer.append(" SELECTED");

            }

            buffer.append(">" + i + "</option>\n");

        }

        buffer.append("</select>");

    }

    /**
     * A value is valid only when dateValue can parse it, so a null or malformed value is invalid.
     */
    public boolean valid () {

        return (dateValue() != null);

    }

}
