/*
 * XML-RPC handler, used as a single instance, that starts, tracks and stops workflow runs. The
 * first init stores the repositories and tmpDir in static fields, and the constructor starts a
 * Siena dispatcher on SIENA_PORT in its own thread. activate runs a Scheduler thread keyed by
 * start time and workflow id and attaches the caller as monitor; deactivate halts it, and
 * getStatus and getEvent read from it. activateEvent starts every workflow triggered by an event
 * and then publishes that event through a DeadlineTask timer.
 */
package metis.workflows.execution.server;

import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

import metis.events.Event;
import metis.iworkflows.Repository;
import metis.util.Constants;
import metis.util.Id;
import metis.util.nextNode;
import metis.workflows.EventNode;
import metis.workflows.Node;
import metis.workflows.Workflow;
import metis.workflows.execution.scheduler.Scheduler;

import siena.HierarchicalDispatcher;
import siena.comm.TCPPacketReceiver;

public class WorkFlowHandler extends Subject 
{
    public static String _tmpDir;
    public final static int SIENA_PORT = 2345;

    private static Repository _wr = null;
    private static metis.events.Repository _er = null;
    private static metis.workflows.archive.Repository _ar = null;
    
    /**
     * Table of active workflows  
     */
    private static Map _active = Collections.synchronizedMap(new HashMap());

    /**
     * Table of active timers 
     */
    private static Map _timers = Collections.synchronizedMap(new HashMap());

    /**
     * Table of roles 
     */
    private static Map _roles = Collections.synchronizedMap(new HashMap());

    private static WorkFlowHandler instance = null;

    private WorkFlowHandler()
    {
	HierarchicalDispatcher siena = new HierarchicalDispatcher();
	TCPPacketReceiver rec; 
	try {
	    // If the port cannot be opened, the error is printed and the dispatcher thread never
	    // starts.
	    rec = new TCPPacketReceiver(SIENA_PORT);
		siena.setReceiver(rec);
		Thread s = new Thread(siena);
		s.start();
	} 
	catch (Exception e) {
	    e.printStackTrace();
	}
	    
    }

    public static WorkFlowHandler init(Repository p_wr,
				       metis.events.Repository p_er,
				       metis.workflows.archive.Repository p_ar, String tmpDir)
    {
	// Only the first call stores its arguments, and later calls return the existing instance
	// unchanged.
	if (instance == null)
	{
	    _wr = p_wr;
	    _er = p_er;
	    _ar = p_ar;
	    _tmpDir = tmpDir;
	    instance = new WorkFlowHandler() ;
	}
	return instance;
    }

    /**
     * Stores the entry Id under the role Id, replacing any earlier binding for that role.
     */
    public synchronized Boolean bindRole(int role, int entry )
    {
	Id rid = Id.valueOf(role);
	Id eid = Id.valueOf(entry);
	_roles.put(rid, eid);
	return Boolean.TRUE;
    }

    public synchronized Integer getRole(int entry )
    {
	Id eid = Id.valueOf(entry);
	Integer result;
	// Returns -1 when _roles has no key equal to the entry's Id.
	if (_roles.containsKey(eid) )
	{
	    Id rid = (Id)_roles.get(eid);
	    result = new Integer(rid.intValue());
	}
	else result = new Integer (-1);
	return result;
    }

    public synchronized Boolean setTimer(String name,
                                         String time,
                                         int sid,
					 Hashtable eventparams )
    {
	// time is epoch milliseconds as a decimal string. A non-number throws NumberFormatException,
	// and a past date makes the Timer run the task at once.
	Long lt = new Long(time);
	Date d = new Date(lt.longValue());
	// Each call gets its own Timer thread, and reusing a name replaces the map entry but leaves
	// the earlier Timer scheduled.
	Timer t = new Timer();
	Id id = Id.valueOf(sid);
	Event send = _er.get(id);// need to check for null
	t.schedule(new DeadlineTask(name, send, this, eventparams), d);
	_timers.put(name, t);
	return Boolean.TRUE;
    }

    public synchronized void removeTimer( String name )
    {
	_timers.remove(name);
    }

    public synchronized Boolean cancelTimer( String name )
    {
	// same for all workflows (timer names must be unique)
	Timer t = (Timer)_timers.get(name);
	// An unknown name leaves t null, so this call throws NullPointerException.
	t.cancel();
	_timers.remove(name);
	return Boolean.TRUE;
    }
    public synchronized Integer getSienaPort()
    {
	return new Integer(SIENA_PORT);
    }

    public synchronized  Boolean activate(String host, int port, int p_id)
    {
	Id wfid = Id.valueOf(p_id);

	Date start = new Date();
	// Example key: the formatted start time followed by ".7" for workflow 7. This key names the
	// run in every later call.
	StringBuffer key = new StringBuffer(Constants.FORMATTER.format(start));
	key.append(".");
	key.append(Integer.toString(p_id));
	Workflow wf = _wr.get(wfid);
	try
	{
	    Runnable sh = 
		new Scheduler(this, wf,_er, _ar, start,key.toString());
	    _active.put(key.toString(), sh);
	    attachObserver(key.toString(), new MonitorObserver(host, port));
	    Thread th = new Thread(sh);
	    th.start();
	}
	catch(Exception e) {
	    // Any exception thrown between building the Scheduler and starting its thread returns
	    // FALSE.
	    return Boolean.FALSE;
	}	
	return Boolean.TRUE;
    }
    
    public synchronized Boolean activateEvent(String name, Hashtable eventparams)
    {
	Vector toact = new Vector();
	Event e = _er.get(name);
	if (e!=null)
	{
	    Id eId = e.getId();
	    nextNode nn = new nextNode();
	    Iterator itr = _wr.getWorkflows();
	    while (itr.hasNext()) {
		Workflow w = (Workflow) itr.next();
		// Walks each workflow's nodes until the first EventNode and compares only that node's
		// event id.
		Node node = nn.next(w);
		while (!(node instanceof EventNode))
		    node = nn.next(node);
		Id id = ((EventNode)node).getEventId();
		if (id.equals(eId)){ 
		    toact.add( w.getWorkflowId());
		}
	    }
	    Date d = new Date();
	    // The event is published about one second from now, after the matching runs have started.
	    // Each of those runs gets the fixed monitor localhost:1234.
	    long time = d.getTime()+1000;
	    Long lt = new Long(time);
	    String nm = "activate" + lt;
	    int port = 1234;
	    String host = "localhost";
	    Enumeration en = toact.elements();
	    while(en.hasMoreElements()){
		Id id = (Id)en.nextElement();
		activate(host, port, id.intValue() );
	    }
	    setTimer(nm, lt.toString(), eId.intValue(), eventparams );
	    return Boolean.TRUE; 
	}
	return Boolean.FALSE;
    }

    public synchronized Boolean deactivate(String host, int port, String p_id)
    {
	// An unknown id makes dth null, so halt throws; the exception is caught and printed, and FALSE
	// is returned.
	Scheduler dth =  (Scheduler)_active.get(p_id);
	try
	{
	    dth.halt();
	    _active.remove(p_id);
	    detachObserver(host, port, p_id);
	    return Boolean.TRUE;
	}
	catch(Exception e) 
	{
	    e.printStackTrace();
	}
	return Boolean.FALSE;
    }

    public synchronized void remove_from_active(String key)
    {
	try
	{
	    _active.remove(key);
	}
	catch(Exception e) 
	{
	    e.printStackTrace();
	}

    }

    public synchronized Vector getActive()
    {
	Vector  active = new Vector();
	Set keys = _active.keySet();
	active.addAll(keys);
	return active;
    }

    public synchronized Hashtable getStatus(String p_id)
    {
	Hashtable result = new Hashtable();
	Scheduler th =  (Scheduler)_active.get(p_id);
	if ( th!= null)
	{
	    HashMap status = 
		new HashMap(th.getStatusTable() );
	    Set keys = status.keySet();
	    Iterator it = keys.iterator();
	    while ( it.hasNext() )
	    {
		Id i = (Id)it.next();
		String ik = Integer.toString(i.intValue());
		result.put(ik, status.get(i));
	    }
	    return result;
	}
	else  return result;

    }
    
    public synchronized Hashtable getEvent(String p_name, int p_node)
    {
	Id nodeid = Id.valueOf(p_node);
	Scheduler th =  (Scheduler)_active.get(p_name);
	if (th == null) return new Hashtable();
	return th.getEvent(nodeid);
    }


}
