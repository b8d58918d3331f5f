package metis.events;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The collection of Attribute objects for an Event.
 */
public class Attributes {
	/** Map of attribute names to Attributes.
 	*/
	private Map _attributes;

	/** Create a new Attributes object.
 	*/
	public Attributes() {
		// Attributes are keyed by name, so names are unique and iteration order is unspecified.
		_attributes = new HashMap();

		// Create the default attributes
		add(Attribute.valueOf("metis_event_name", "String", "", false));
		add(Attribute.valueOf("metis_time_stamp", "String", "", false));
	}

	/** Add an Attribute to the collection.
 	* @param att The Attribute to add.
 	*/
	public void add(Attribute att) {
		// An attribute whose name is already present replaces the old one, including the default
		// attributes.
		_attributes.put(att.getName(), att);
	}

	/** Get a specific Attribute from the collection.
 	* @param name The name of the Attribute to get.
 	* @return The specified Attribute or null.
 	*/
	public Attribute get(String name) {
		return(Attribute)_attributes.get(name);
	}

	/** Get an Iterator over all Attributes in this collection.
 	* @return an Iterator over the Attributes in this collection.
 	*/
	public Iterator getAttributes() {
		return _attributes.values().iterator();
	}

	/** Get an Iterator over the attribute names. The names are Strings.
 	* @return an Iterator over the Attribute names.
 	*/
	public Iterator getAttributeNames() {
		return _attributes.keySet().iterator();
	}
	/** Get the number of Attributes in this collection.
 	* @return the number of Attributes in this collection.
 	*/
	public int numberOfAttributes() {
		return _attributes.size();
	}

	/** Remove a specific Attribute from the collection.
 	* @param att The Attribute to remove.
 	*/
	public void remove(Attribute att) {
		// This removes whatever is stored under the name, even if its type, value or key flag
		// differ.
		_attributes.remove(att.getName());
	}

	/** Remove a specific Attribute from the collection.
 	* @param name The name of the Attribute to remove.
 	*/
	public void remove(String name) {
		_attributes.remove(name);
	}
}
