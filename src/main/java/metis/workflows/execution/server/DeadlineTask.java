/*
 * Timer task that, when its time comes, publishes the stored event as a Siena notification to the
 * dispatcher on localhost at the handler's Siena port. The notification carries the event name,
 * the current formatted time and every entry of the parameter table.
 */
package metis.workflows.execution.server;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

import metis.events.Event;
import metis.util.Constants;

import siena.Notification;
import siena.ThinClient;

public class DeadlineTask extends TimerTask{
	
	private String _name = null;
	private Event _send = null;
	private WorkFlowHandler _wman = null;
	private Hashtable _params = null;

	public DeadlineTask(String name, Event send, WorkFlowHandler wman, Hashtable params){
		_name = name;
		_send = send;
		_wman = wman;
		_params = params;
	}
	
	public void run(){
		// publish the event to the local Siena server
		Notification siena_event = new Notification();
		siena_event.putAttribute("metis_event_name", _send.getName());
		siena_event.putAttribute("metis_time_stamp",Constants.FORMATTER.format(Calendar.getInstance().getTime()));
		// Each key and value is cast to String, so the table must hold only strings, and these
		// entries go in after the two fixed attributes.
		Enumeration keys = _params.keys();
		while (keys.hasMoreElements()){
			String name = (String)keys.nextElement();
			String value = (String)_params.get(name);
			siena_event.putAttribute(name, value);
		}
		try{
			int siena_port = _wman.getSienaPort();
			ThinClient siena = new ThinClient("tcp:localhost:"+siena_port);
			siena.publish(siena_event);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		System.out.println("Timer Expires: "+_name);
	}
}
