package metis.events;

import java.util.Map;
import java.util.WeakHashMap;

/** An Event attribute.
 * Attributes hold the information carried by an event.
 */
public class Attribute {
	/** The name of this atribute.
 	*/
	private String _name;

	/** The type of this attribute.
 	*/
	private String _type;

	/** The value of this attribute.
 	*/
	private String _value;

	/** True if this attribute is used to determine if two events are the same.
 	*/
	private boolean _key;

	/** My hashcode.
 	*/
	private int _hash;

	/** Static single-table to ensure that a single instance of each attribute
 	* definition is loaded.
 	*/
	private static Map _atts = new WeakHashMap();

	/** Get a Attribute instance.
 	* @param name The name of the Attribute to create.
 	* @param type The type of the Attribute to create.
 	* @param value The value of the Attribute to create.
 	* @param key True if this attribute is used to determine if two 
 	* Events are the same.
 	* @return A Attribute instance.
 	*/
	public static synchronized Attribute valueOf(String name, String type, String value,
								    boolean key) {
		// All three strings are required because computeHashcode calls hashCode on each of them.
		if(name == null) {
			throw new IllegalArgumentException("Attribute.valueOf: " +
						    "name parameter cannot equal null.");
		} else if(type == null) {
			throw new IllegalArgumentException("Attribute.valueOf: " +
						    "type parameter cannot equal null.");
		} else if(value == null) {
			throw new IllegalArgumentException("Attribute.valueOf: " +
						    "value parameter cannot equal null.");
		}
		// The cache key joins all four fields. For example, name "a", type "String", value "x" and
		// key false give "a:String:x:false".
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(":");
		buf.append(type);
		buf.append(":");
		buf.append(value);
		buf.append(":");
		buf.append(key);
		String str = buf.toString();
		// Keys are held weakly, and this key string is referenced only by the map. An entry can
		// therefore be cleared at any collection, and a later call can return an equal but
		// distinct instance.
		Attribute att = (Attribute)_atts.get(str);
		if(att == null) {
			att = new Attribute(name, type, value, key);
			_atts.put(str, att);
		}
		return att;
	}

	/** Create a new Attribute instance.
 	*/
	private Attribute() {
	}

	/** Create a new Attribute instance.
 	* @param name The name of the Attribute to create.
 	* @param type The type of the Attribute to create.
 	* @param value The value of the Attribute to create.
 	* @param key True if this attribute is used to determine if two 
 	* Events are the same.
 	*/
	private Attribute(String name, String type, String value, boolean key) {
		_name = name;
		_type = type;
		_value = value;
		_key = key;
		computeHashcode();
	}

	/** Compute the hashcode for this Attribute.
 	*/
	private void computeHashcode() {
		// The fields never change after construction, so the hash is computed once. Each step is
		// 37 times the previous result plus a field hash, starting from 17 and wrapping on int
		// overflow. The key flag adds 0 for true and 1 for false.
		_hash = 17;
		_hash = 37*_hash + _name.hashCode();
		_hash = 37*_hash + _type.hashCode();
		_hash = 37*_hash + _value.hashCode();
		_hash = 37*_hash + (_key ? 0 : 1);
	}

	/** Get the name of this Attribute.
 	* @return the name of this Attribute.
 	*/
	public String getName() {
		return _name;
	}

	/** Get the type of this Attribute.
 	* @return the type of this Attribute.
 	*/
	public String getType() {
		return _type;
	}

	/** Get the value of this Attribute.
 	* @return the value of this Attribute.
 	*/
	public String getValue() {
		return _value;
	}

	/** Is this Attribute a key? A key is used to determine if two Events
 	* are the same.
 	* @return true if this Attribute is a key.
 	*/
	public boolean isKey() {
		return _key;
	}

	/** Determine whether this Attribute is equivalent to another.
 	* Two Attributes are equivalent if their names, types, values and key
 	* flags are equal.
 	* @param other The Object to test.
 	* @return true if this object and the other object are equal.
 	*/
	public boolean equals(Object other) {
		if(other == this) {
			return true;
		} else if(!(other instanceof Attribute)) {
			return false;
		} else {
			Attribute that = (Attribute)other;
			// This compares the same four fields that computeHashcode uses, so equal attributes
			// share a hashcode.
			return(that.getName().equals(_name) && 
				   that.getType().equals(_type) &&
				   that.getValue().equals(_value) && 
				   that.isKey() == _key);
		}
	}

	/** Get the hashcode of this object.
 	* @return The hashcode of this object.
 	*/
	public int hashCode() {
		return _hash;
	}

	/** Get a String representation of this Attribute.
 	* @return a String representation of this Attribute.
 	*/
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<");
		buf.append(_name);
		buf.append(":");
		buf.append(_type);
		buf.append(":");
		buf.append(_value);
		buf.append(":");
		buf.append(_key);
		buf.append(">");
		return buf.toString();
	}
}
