/*
 * Wraps an XML-RPC client aimed at Global.httpHost plus "/metis/execution_engine" and exposes four
 * engine calls: binding a role to an entry, reading that binding back, and setting or cancelling a
 * named timer. Each method packs its arguments into a positional Vector in the order the "metis.*"
 * handler expects, converting Id values to Integer. Every exception is caught and only printed, so
 * callers see failures only as a null result from getRole. The methods are synchronized, so calls
 * on one instance run one at a time.
 */
package metis.workflows.execution.client;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import metis.util.Global;
import metis.util.Id;

import org.apache.xmlrpc.XmlRpcClient;

public class ActionAPI {

	private XmlRpcClient xmlrpc;
	public ActionAPI() {
		StringBuffer host =  new StringBuffer();
		host.append(Global.httpHost);
		host.append("/metis/execution_engine");
		try {
			xmlrpc = new XmlRpcClient(host.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//RPC call to bind Role to entry
	public synchronized void bindRole(Id role, Id entry) {
		Vector params = new Vector();
		// Id values cannot travel over XML-RPC, so both are sent as plain Integers in the order
		// role, then entry.
		Integer r = new Integer(role.intValue());
		Integer en = new Integer(entry.intValue());
		params.addElement(r); params.addElement(en);

		System.out.println("Client: binding Role "+role+" to Entry: "+entry);
		try {
			xmlrpc.execute("metis.bindRole", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public synchronized void cancelTimer(String name) {
		Vector params = new Vector(); 
		params.addElement(name);
		
		System.out.println("Client: stopping Timer: "+name);
		try {
			xmlrpc.execute("metis.cancelTimer", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Integer getRole(Id entry) {
		Vector params = new Vector();
		Integer en = new Integer(entry.intValue());
		params.addElement(en);
		Integer result=null;
		  
		System.out.println("Client: retrieving binding for Role "+entry);
		try {
			result = (Integer) xmlrpc.execute("metis.getRole", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The server reports "no binding" as -1, and that value, a null reply and a failed call
		// all give the caller null.
		if (result != null && result.intValue()!=-1) return result;
		else return null;
	}
	
	public synchronized void setTimer(String name, Date date, Id evntid, Hashtable atts) {
		Vector params = new Vector(); 
		params.addElement(name);
		Long time = new Long(date.getTime());
		// XML-RPC's int type is 32-bit, so the epoch milliseconds are sent as a decimal string
		// (for example, 1000 ms becomes "1000"). The attribute table follows the event id.
		params.addElement(time.toString());
		Integer j = new Integer(evntid.intValue());		
		params.addElement(j); params.addElement(atts);
		
		System.out.println("Client: setting Timer: "+name);
		try {
			xmlrpc.execute("metis.setTimer", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
