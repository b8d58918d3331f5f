/*
 * Client-side proxy for the workflow execution engine at Global.httpHost plus
 * "/metis/execution_engine". Each method builds a positional parameter Vector, calls one "metis.*"
 * method, prints a trace line, and catches any exception by printing its stack trace. Query
 * methods reshape replies: getActive copies the returned strings into a fresh Vector, and
 * getStatus turns the string keys of the reply into Integer keys. getEvent and getSienaPort return
 * null when the call fails. The methods are synchronized, so calls through one instance do not
 * overlap.
 */
package metis.workflows.execution.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import metis.util.Global;
import metis.util.Id;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcClient;

public class ExecutionAPI {

	private XmlRpcClient xmlrpc;
	public ExecutionAPI() {
		StringBuffer host =  new StringBuffer();
		host.append(Global.httpHost);
		host.append("/metis/execution_engine");
		// setDebug is static on XmlRpc, so this switches debug output for every XML-RPC client in
		// the process, not only this one.
		XmlRpc.setDebug(Global.debug);
		try {
			xmlrpc = new XmlRpcClient(host.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void activate(String host, Integer port, Id p_wfid) {
		Vector params = new Vector();
		Integer id = new Integer(p_wfid.intValue());
		// The order is host, port, then workflow id, with the Id converted to an Integer for
		// transport.
		params.addElement(host); params.addElement(port); params.addElement(id);
		System.out.println("Client: activating Workflow: "+p_wfid);
		try {
			xmlrpc.execute("metis.activate", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//RPC call to activate workflows with an event
	public synchronized void activate(String eventname, Hashtable eventparams) {
		Vector params = new Vector(); 
		params.addElement(eventname); params.addElement(eventparams); 
		System.out.println("Client: activating Workflows with event: "+eventname);
		try {
			xmlrpc.execute("metis.activateEvent", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//RPC call to deactivate workflow
	public synchronized void deactivate(String host, Integer port, String p_wfid) {
		Vector params = new Vector(); 
		// Unlike activate, the workflow id here is a String and is passed on unchanged.
		params.addElement(host); params.addElement(port); params.addElement(p_wfid); 
		System.out.println("Client: deactivating Workflow: "+p_wfid);
		try {
			xmlrpc.execute("metis.deactivate", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized Vector getActive() {
		Vector result = new Vector();
		Vector id = new Vector();
		Vector params = new Vector();
		
		System.out.println("Client: retrieving active workflows");
		try {
			result = (Vector)xmlrpc.execute("metis.getActive", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the call throws, result keeps its empty initial Vector, so an empty Vector is
		// returned. Each element is cast to String, so a non-String element throws
		// ClassCastException out of the method.
		Enumeration list = result.elements();
		while (list.hasMoreElements()){
            String tid = (String)list.nextElement();
            id.add(tid);
		}
		return id;
	}
	
	public synchronized Hashtable getEvent(String activeId, Id nodeId) {
		Hashtable result=null;
		Vector params = new Vector(); 
		params.addElement(activeId); 
		Integer i = new Integer(nodeId.intValue());
		params.addElement(i);
		System.out.println("Client: retrieving event for Node: "+nodeId);
		try {
			result = (Hashtable)xmlrpc.execute("metis.getEvent", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null if the call failed.
		return result;
	}
	
	public synchronized Integer getSienaPort() {
		Integer result=null;
		Vector params = new Vector();

		System.out.println("Client: retrieving Siena port");
		try {
			result = (Integer)xmlrpc.execute("metis.getSienaPort", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null if the call failed.
		return result;
	}	
	
	
	public synchronized Hashtable getStatus(String p_wfid) {
		Hashtable result=new Hashtable();
		Hashtable getstatus=null;
		Vector params = new Vector();
		params.addElement(p_wfid);
		
		System.out.println("Client: retrieving status for Workflow: "+p_wfid);
		try {
			getstatus = (Hashtable)xmlrpc.execute("metis.getStatus", params);
		} catch (Exception e) {
			e.printStackTrace();
		}        	
		// A failed call yields an empty table rather than null.
		if (getstatus == null) return result;
		Enumeration er = getstatus.keys();
		while(er.hasMoreElements()){
			String i = (String)er.nextElement();
			String value = (String)getstatus.get(i);
			// XML-RPC struct keys are strings, so each key is parsed back into a node number ("7"
			// becomes 7). A non-numeric key throws NumberFormatException out of the method.
			Integer ik = new Integer(Integer.parseInt(i));
			result.put(ik, value);
		}
		return result;
	}
	
}
