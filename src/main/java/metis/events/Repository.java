package metis.events;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import metis.util.Id;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/** A class that saves and retrieves Event instances to/from a file system.
 * This class manages Event instances. Events are cached and saved.
 */
public class Repository {

	/** The Map holding cached Event instances.
 	*/
	private SortedMap _events;

	/** A SortedMap containing Events sorted by their names.
 	*/
	private SortedMap _eventsByName;

	/** The next Event id.
 	*/
	private int _nextId;

	/** The directory to load Events from and save Events to.
 	*/
	private File _directory;

	/** Static Map to store all instances of the Repository class as 
 	* <directory File, Repository> entries.
 	*/
	private static Map _repositories;

	static {
		_repositories = new HashMap();
	}

	/** Get a Repository instance.
 	* @param directory The directory to get the Repository instance for.
 	* @return the Repository or null if directory is not a directory or
 	* does not exist.
 	* @throws IllegalArgumentException if directory parameter equals null.
 	*/
	public static Repository getInstance(String directory) {
		if(directory == null) {
			throw new IllegalArgumentException("Repository.getInstance: " +
											   "directory cannot be null");
		}
		return getInstance(new File(directory));
	}

	/** Get a Repository instance.
 	* @param directory The directory to get the Repository instance for.
 	* @return the Repository or null if directory is not a directory or
 	* does not exist.
 	* @throws IllegalArgumentException if directory parameter equals null.
 	*/
	public static synchronized Repository getInstance(File directory) {
		if(directory == null) {
			throw new IllegalArgumentException("Repository.getInstance: " +
											   "directory cannot be null");
		}
		// Non-directories give null and are not cached. Instances are keyed by File, which
		// compares paths, so two spellings of one directory give two Repository objects.
		if(directory.isDirectory()) {
			if(_repositories.containsKey(directory)) {
				return(Repository)_repositories.get(directory);
			} else {
				Repository repo = new Repository(directory);
				_repositories.put(directory, repo);
				return repo;
			}
		} else {
			return null;
		}
	}

	/** Create a new Repository object.
 	* @param directory The directory to save Events in.
 	*/
	private Repository(File directory) {
		// _events is a TreeMap keyed by Id, so Id values must be mutually comparable. Both maps
		// index the same Event objects.
		_events = new TreeMap();
		_eventsByName = new TreeMap();
		_nextId = 0;
		_directory = directory;
	}

	/** Load all events from the directory.
 	*/
	public synchronized void loadEvents() {
		// Reloading replaces the cache, but _nextId is not reset, so it only grows.
		_events.clear();
		_eventsByName.clear();
		String[] files = _directory.list();
		for(int i = 0; i < files.length; i++) {
			File file = new File(_directory, files[i]);
			try {
				// A file that fails to read is reported and skipped, and the remaining files still
				// load.
				loadEvent(file);
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Load saved event details from file.
 	*/
	private synchronized void loadEvent(File file) throws IOException {
		SAXBuilder builder = new SAXBuilder();
		// Event files carry no DOCTYPE; refuse one to keep external entities out
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = null;
		Event event = new Event();

		// Parse the XML document
		try {
			doc = builder.build(file);
		} catch(JDOMException ex) {
			// Malformed XML is reported and only that file is skipped.
			ex.printStackTrace();
			return;
		}

		Element root = doc.getRootElement();
		if(!root.getName().equals("event")) {
			// Other XML documents in the directory are ignored.
			return;
		}

		// Get the event name
		Element child = root.getChild("name");
		event.setName(child.getText());

		// Get the event id
		child = root.getChild("id");
		// A non-numeric id throws NumberFormatException, which is not caught here and ends
		// loadEvents. Loading ids 3 and 7 leaves _nextId at 8.
		int num = Integer.parseInt(child.getText());
		event.setId(Id.valueOf(num));

		// Update _nextId to prevent duplicates.
		if(num >= _nextId) _nextId = num + 1;

		// Get the event attributes
		child = root.getChild("attributes");
		List children = child.getChildren("attribute");
		Iterator itr = children.iterator();
		while(itr.hasNext()) {
			Element attr = (Element)itr.next();
			child = attr.getChild("name");
			String name = child.getText();
			child = attr.getChild("type");
			String type = child.getText();
			child = attr.getChild("value");
			String value = child.getText();
			// The isKey element is optional.
			child = attr.getChild("isKey");
			boolean key = false;
			// Any text other than "true" (ignoring case) reads as false.
			if(child != null) key = Boolean.valueOf(child.getText()).booleanValue();
			Attribute attribute = Attribute.valueOf(name, type, value, key);
			event.add(attribute);
		}

		// Add the new event
		add(event);
	}

	/** Save cached events to file.
 	*/
	public synchronized void saveEvents() {
		// Every cached Event is rewritten on each call, one file per event.
		Iterator itr = getEvents();
		while(itr.hasNext()) {
			Event event = (Event)itr.next();
			// File names come from the id, so id 12 is saved as "12.xml". loadEvent takes the id
			// from the file content, not from the name.
			File file = new File(_directory, event.getId().intValue() + ".xml");
			try {
				saveEvent(event, file);
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/** Save event details to file.
 	*/
	private void saveEvent(Event event, File file) throws IOException {
		Element root = new Element("event");
		Document doc = new Document(root);
		Element name = new Element("name");
		name.addContent(event.getName());
		Element id = new Element("id");
		id.addContent("" + event.getId().intValue());
		Element atts = new Element("attributes");
		root.addContent(name);
		root.addContent(id);
		root.addContent(atts);
		Iterator itr = event.getAttributes();
		while(itr.hasNext()) {
			Attribute attribute = (Attribute)itr.next();
			Element attr = new Element("attribute");
			name = new Element("name");
			name.addContent(attribute.getName());
			Element type = new Element("type");
			type.addContent(attribute.getType());
			Element value = new Element("value");
			value.addContent(attribute.getValue());
			// isKey is always written, although the loader treats it as optional.
			Element isKey = new Element("isKey");
			isKey.addContent("" + attribute.isKey());
			attr.addContent(name);
			attr.addContent(type);
			attr.addContent(value);
			attr.addContent(isKey);
			atts.addContent(attr);
		}
		// Output is indented by two spaces with new lines, using the platform line separator.
		XMLOutputter out = new XMLOutputter("  ", true);
		out.setLineSeparator(System.getProperty("line.separator"));
		// The file is written as UTF-8, and the finally block closes it even if output fails.
		Writer w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
		try {
			out.output(doc, w);
		} finally {
			w.close();
		}
	}

	/** Get all Event instances in this Repository.
 	* @return an Iterator over all the Events in this Repository.
 	*/
	public Iterator getEvents() {
		return _events.values().iterator();
	}

	/** Get the ids of all Event instances in this Repository.
 	* @return an Iterator over all the Event ids (Id's) in this Repository.
 	*/
	public Iterator getEventIds() {
		return _events.keySet().iterator();
	}

	/** Get the names of all Event instances in this Repository.
 	* @return an Iterator over all the Event names (String's) in this Repository.
 	*/
	public Iterator getEventNames() {
		return _eventsByName.keySet().iterator();
	}

	/** Get a specific Event from this Repository.
 	* @param id The id of the Event to get.
 	* @return The Event or null.
 	*/
	public synchronized Event get(Id id) {
		return(Event)_events.get(id);
	}

	/** Get a specific Event from this Repository.
 	* @param name The name of the Event to get.
 	* @return The Event or null.
 	*/
	public synchronized Event get(String name) {
		return(Event)_eventsByName.get(name);
	}
	/** Does a specific Event exist in this Repository?
 	* @param id The id of the Event to query for.
 	* @return true if the Event exists.
 	*/
	public boolean exists(Id id) {
		return _events.containsKey(id);
	}
	/** Does a specific Event exist in this Repository?
 	* @param name The name of the Event to query for.
 	* @return true if the Event exists.
 	*/
	public boolean exists(String name) {
		return _eventsByName.containsKey(name);
	}
	/** Get the number of Events in this Repository.
 	* @return the number of Events in this Repository.
 	*/
	public int numberOfEvents() {
		return _events.size();
	}

	/** Add an Event to this Repository.
 	* If the Event id equals Id.NULL_ID, then it is set to the next
 	* free id, else it is the Event's id. The Event is not added if its
 	* id or name is already present; an Event already held under its id
 	* is indexed again under its name, which may have changed.
 	* @param event The Event to add.
 	* @return false if the Event was not added.
 	*/
	public boolean add(Event event) {
		// This is an identity comparison, so only the Id.NULL_ID instance itself gets a new id.
		// The id is assigned before the duplicate checks.
		if(event.getId() == Id.NULL_ID) {
			event.setId(Id.valueOf(_nextId++));
		}
		// When this exact object is already held under its id, only the name index is refreshed,
		// after its entry under the old name is removed.
		if(_events.get(event.getId()) == event) {
			_eventsByName.values().remove(event);
			_eventsByName.put(event.getName(), event);
		} else if(!_events.containsKey(event.getId()) &&
		   !_eventsByName.containsKey(event.getName())) {
			_events.put(event.getId(), event);
			_eventsByName.put(event.getName(), event);
		} else {
			return false;
		}
		return true;
	}

	/** Remove the Event from this Repository.
 	* @param event The Event to remove.
 	*/
	public void remove(Event event) {
		// Removal uses the current id and name, so both must still match what was indexed.
		_events.remove(event.getId());
		_eventsByName.remove(event.getName());
		deleteEvent(event);
	}

	/** Delete the saved event details file.
 	* @param event The Event to delete.
 	*/
	private void deleteEvent(Event event) {
		// This is the same "<id>.xml" name that saveEvents writes.
		File file = new File(_directory, event.getId().intValue() + ".xml");
		if(file.exists() && file.isFile()) {
			file.delete();
		}
	}
}
