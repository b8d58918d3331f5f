/*
 * Holds a true/false value as the text "true" or "false" and renders it as a two-option select
 * with the current value preselected.
 */
package metis.parameters;

public class BooleanParameter extends Parameter {

    public BooleanParameter () {

        this(null);
        
    }

    public BooleanParameter (String name) {

        // A named parameter starts as "false" unless a value is given.
        this(name, "false");
        
    }

    public BooleanParameter (String name, String value) {
	    
        super(name, value);
        
    }

    /**
     * Boolean.valueOf gives TRUE only for "true" in any letter case; null or any other text yields
     * FALSE.
     */
    public Boolean booleanValue () {
		
        return Boolean.valueOf(getValue());
		
    }

    public String getHTMLInputRep () {

        String t = null;
        String f = null;

        if (getName() == null) {

            return null;
            
        }

        boolean value = booleanValue();

        if (value == true) {
            t = "    <option value=\"true\" SELECTED>True</option>\n";
            f = "    <option value=\"false\">False</option>\n";
        } else {
            t = "    <option value=\"true\">True</option>\n";
            f = "    <option value=\"false\" SELECTED>False</option>\n";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("<select name=\"");
        buffer.append("metis_");
        buffer.append(getName());
        buffer.append("\">\n");
        
        // False is listed before True; the option values "true" and "false" are the texts
        // booleanValue parses.
        buffer.append(f);
        buffer.append(t);

        buffer.append("</select>\n");

        return buffer.toString();

    }

}
