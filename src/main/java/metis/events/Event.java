package metis.events;

import java.util.Iterator;

import metis.util.Id;

/** The base class for all Event objects.
 */
public class Event {
	/** The name of this Event.
 	*/
	private String _name;

	/** The id of this Event.
 	*/
	private Id _id;

	/** Attribute details.
 	*/
	private Attributes _atts;

	/** Create a new Event with name "&lt;undefined&gt;" and id of Id.NULL_ID.
 	*/
	public Event() {
		// Name and id can be set later. An Event left at Id.NULL_ID gets the next free id when a
		// Repository adds it.
		this("<undefined>");
	}

	/** Create a new Event with the specified name and an id of Id.NULL_ID.
 	* @param name The name of the Event to create.
 	*/
	public Event(String name) {
		this(name, Id.NULL_ID);
	}

	/** Create a new Event with the specified name and id.
 	* @param name The name of the Event to create.
 	* @param id The id of the Event to create.
 	*/
	public Event(String name, Id id) {
		_name = name;
		_id = id;
		// Every Event starts with the two default attributes, metis_event_name and
		// metis_time_stamp.
		_atts = new Attributes();
	}

	/** Get the name of this Event.
 	* @return the name of this Event.
 	*/
	public String getName() {
		return _name;
	}

	/** Get the id of this Event.
 	* @return the id of this Event.
 	*/
	public Id getId() {
		return _id;
	}

	/** Add an attribute to this Event.
 	* @param att The attribute to add.
 	*/
	public void add(Attribute att) {
		_atts.add(att);
	}

	/** Add a String attribute to this Event with the value "&lt;undefined&gt;".
 	* @param name The name of the Attribute to add.
 	*/
	public void add(String name) {
		add(name, "String");
	}

	/** Add an attribute to this Event with the value "&lt;undefined&gt;".
 	* @param name The name of the Attribute to add.
 	* @param type The type of the Attribute to add.
 	*/
	public void add(String name, String type) {
		add(name, type, "<undefined>");
	}

	/** Add an attribute to this Event that is NOT a key.
 	* @param name The name of the Attribute to add.
 	* @param type The type of the Attribute to add.
 	* @param value The value of the Attribute to add.
 	*/
	public void add(String name, String type, String value) {
		add(name, type, value, false);
	}

	/** Add an attribute to this Event.
 	* @param name The name of the Attribute to add.
 	* @param type The type of the Attribute to add.
 	* @param value The value of the Attribute to add.
 	* @param key True if this attribute is used to determine if two 
 	* Events are the same.
 	*/
	public void add(String name, String type, String value, boolean key) {
		// Attributes are instances shared through the Attribute cache. Adding a name that is
		// already present replaces that attribute.
		Attribute att = Attribute.valueOf(name, type, value, key);
		add(att);
	}

	/** Get the specified attribute.
 	* @param name The name of the Attribute to retrieve.
 	* @return the specified Attribute or null.
 	*/
	public Attribute get(String name) {
		return _atts.get(name);
	}

	/** Get an Iterator over all the attributes of this Event.
 	* @return an Iterator containing all the Attributes.
 	*/
	public Iterator getAttributes() {
		return _atts.getAttributes();
	}

	/** Get the names of all the attributes of this Event.
 	* @return an Iterator containing all the Attribute names.
 	*/
	public Iterator getAttributeNames() {
		return _atts.getAttributeNames();
	}

	/** Get the number of attributes in this Event.
 	* @return the number of attributes in this Event.
 	*/
	public int numberOfAttributes() {
		return _atts.numberOfAttributes();
	}

	/** Set the name of this Event.
 	* @param name The name of this Event.
 	*/
	public void setName(String name) {
		// Renaming an Event held by a Repository leaves its name index stale until the Event is
		// added again.
		_name = name;
	}

	/** Set the id of this Event.
 	* @param id The id of this Event.
 	*/
	public void setId(Id id) {
		// A Repository indexes the Event and names its file by id. Changing the id after adding
		// leaves that index and that file under the old id.
		_id = id;
	}

	/** Remove an attribute from this Event.
 	* @param att The Attribute to remove.
 	*/
	public void remove(Attribute att) {
		_atts.remove(att);
	}

	/** Remove an attribute from this Event.
 	* @param name The name of the Attribute to remove.
 	*/
	public void remove(String name) {
		_atts.remove(name);
	}
}
