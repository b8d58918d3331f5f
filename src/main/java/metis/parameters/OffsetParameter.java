/*
 * Stores a time offset as six whitespace-separated integers in the order months, days, years,
 * hours, minutes, seconds, and applies it to a date with Calendar. The form shows six text inputs
 * whose names add a suffix such as _days to metis_ plus the parameter name, and handleHttpRequest
 * reads the same six names and joins them back into the stored string. addOffset and
 * getHTMLInputRep parse the string the same way, so all three must keep that field order.
 */
package metis.parameters;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import metis.actions.Action;

public class OffsetParameter extends Parameter 
{
    public OffsetParameter()
    {
        this(null);
    }

    public OffsetParameter(final String name)
    {
        this(name, null);
    }

    public OffsetParameter(final String name, final String value)
    {
        super(name, value);
    }

    public Date addOffset(final Date date)
    {
        int months = 0;
        int days = 0;
        int years = 0;
        int hours = 0;
        int mins = 0; 
        int secs = 0;

        String value = getValue();

        // A null value leaves every count at zero, so the date comes back unchanged. A value with
        // fewer than six tokens makes nextToken throw NoSuchElementException, and a non-integer
        // token throws NumberFormatException.
        if ( value != null ) 
        {
            // 0 0 0 0 0 0
            // Months Days Years Hours Minutes Seconds

            StringTokenizer tokenizer = new StringTokenizer(value); 

            months = Integer.parseInt(tokenizer.nextToken());
            days = Integer.parseInt(tokenizer.nextToken());
            years = Integer.parseInt(tokenizer.nextToken());
            hours = Integer.parseInt(tokenizer.nextToken());
            mins = Integer.parseInt(tokenizer.nextToken());
            secs = Integer.parseInt(tokenizer.nextToken());
        }

        // A null date makes the offset relative to the current time, since Calendar.getInstance
        // starts at now.
        Calendar calendar = Calendar.getInstance();

        if ( date != null ) 
            calendar.setTime(date);

        // Fields are added smallest first, and the order changes results: from January 30 in a
        // non-leap year, value "1 2 0 0 0 0" adds two days to reach February 1 and then a month to
        // reach March 1, while adding the month first would clamp to February 28 and end on March
        // 2.
        calendar.add(Calendar.SECOND, secs);
        calendar.add(Calendar.MINUTE, mins);
        calendar.add(Calendar.HOUR_OF_DAY, hours);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.MONTH, months);
        calendar.add(Calendar.YEAR, years);
       
        return calendar.getTime();
    } 

    /**
     * Returns null without a name; otherwise six labelled inputs separated by line breaks, filled
     * from the stored value or with zeros when it is null.
     */
    public String getHTMLInputRep() 
    {  
        if ( getName() != null )
        {
            StringBuffer buffer = new StringBuffer();
            String value = getValue();

            int months = 0;
            int days = 0;
            int years = 0;
            int hours = 0;
            int mins = 0;
            int secs = 0;

            // Same six-token parse as addOffset, with the same exceptions for short or non-numeric
            // values.
            if ( value != null ) 
            {
                // 0 0 0 0 0 0
                // Months Days Years Hours Minutes Seconds

                StringTokenizer tokenizer = new StringTokenizer(value); 

                months = Integer.parseInt(tokenizer.nextToken());
                days = Integer.parseInt(tokenizer.nextToken());
                years = Integer.parseInt(tokenizer.nextToken());
                hours = Integer.parseInt(tokenizer.nextToken());
                mins = Integer.parseInt(tokenizer.nextToken());
                secs = Integer.parseInt(tokenizer.nextToken());
            }

            // Render the months input control.
            renderMonths(buffer, months);
            buffer.append("<br />\n");

            // Render the Days input control.
            renderDays(buffer, days);
            buffer.append("<br />\n");

            // Render the years input control.
            renderYears(buffer, years);
            buffer.append("<br />\n");

            // Render the hours input control.
            renderHours(buffer, hours);
            buffer.append("<br />\n");

            // Render the minutes input control.
            renderMinutes(buffer, mins);
            buffer.append("<br />\n");

            // Render the seconds input control.
            renderSeconds(buffer, secs);

            return buffer.toString();
        }
        else
        {
            return null;
        }
    }

    public void handleHttpRequest(final HttpServletRequest request, final Action action)
    {
        try
        {
            // Parsing each field normalizes it, so inputs "01", " 2 " and four "0" fields produce
            // "1 2 0 0 0 0". A missing field gives a null whose trim throws, and a non-integer
            // fails parseInt; both land in the catch and clear the parameter.
            String value = "" + Integer.parseInt(request.getParameter("metis_"+getName()+"_months").trim()); 
            value += " " + Integer.parseInt(request.getParameter("metis_"+getName()+"_days").trim()); 
            value += " " + Integer.parseInt(request.getParameter("metis_"+getName()+"_years").trim()); 
            value += " " + Integer.parseInt(request.getParameter("metis_"+getName()+"_hours").trim()); 
            value += " " + Integer.parseInt(request.getParameter("metis_"+getName()+"_minutes").trim()); 
            value += " " + Integer.parseInt(request.getParameter("metis_"+getName()+"_seconds").trim()); 

            action.setParameter(getName(), value); 
        }
        catch(Exception e)
        {
            action.setParameter(getName(), null);
        }
    }

    /**
     * Each render method appends one text input whose name suffix must match the one read in
     * handleHttpRequest, followed by its unit label.
     */
    public void renderDays(final StringBuffer buffer, final int days)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_days");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+days); 
        buffer.append("\" />");
        buffer.append(" Days\n");
    }

    public void renderHours(final StringBuffer buffer, final int hours)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_hours");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+hours); 
        buffer.append("\" />");
        buffer.append(" Hours\n");
    }

    public void renderMinutes(final StringBuffer buffer, final int mins)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_minutes");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+mins); 
        buffer.append("\" />");
        buffer.append(" Minutes\n");
    }

    public void renderMonths(final StringBuffer buffer, final int months)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_months");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+months); 
        buffer.append("\" />");
        buffer.append(" Months\n");
    }

    public void renderSeconds(final StringBuffer buffer, final int seconds)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_seconds");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+seconds); 
        buffer.append("\" />");
        buffer.append(" Seconds\n");
    }

    public void renderYears(final StringBuffer buffer, final int years)
    {
        buffer.append("<input name=\""); 
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("_years");
        buffer.append("\" type=\"text\" value=\"");
        buffer.append(""+years); 
        buffer.append("\" />");
        buffer.append(" Years\n");
    }
}
