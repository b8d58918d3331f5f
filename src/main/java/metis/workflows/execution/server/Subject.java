/*
 * Keeps one static, process-wide map from a run id to the set of MonitorObserver objects watching
 * that run, shared by every subclass instance. Compound steps lock the map itself, because a
 * synchronized map guards only single calls.
 */
package metis.workflows.execution.server;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class Subject
{
    private static Map m_monitor = Collections.synchronizedMap(new HashMap());
    
    private void printMonitorList()
    {
	Set monset = m_monitor.keySet();
	Iterator i = monset.iterator();
	while(i.hasNext())
	{
	    String id = (String)i.next();
	    System.out.println(id);
	}
    }

    /**
     * Duplicates are judged by reference, so a new observer with the same host and port is added
     * again.
     */
    public void attachObserver(String id, MonitorObserver obs)
    {
	boolean exists = false;
	Set mon = null;
	synchronized (m_monitor)
	{
	    if (m_monitor.containsKey(id) )
	    {
		mon = (Set)m_monitor.get(id);
		Iterator observers = mon.iterator();
		while(observers.hasNext())
		{
		    MonitorObserver eval = (MonitorObserver)observers.next();
		    if (eval == obs)
		    {
			exists = true;
			break;
		    }
		}
		if(!exists) mon.add(obs);
	    }
	    else
	    {
		mon = new HashSet();
		mon.add(obs);
		m_monitor.put(id, mon);
	    }
	}
    }

    /**
     * Removes every observer at that host and port, and drops the id once its set becomes empty.
     */
    public void detachObserver(String host, int port, String id)
    {
	synchronized (m_monitor)
	{
	    Set mon = (Set)m_monitor.get(id);
	    if (mon == null) return;
	    Iterator observers = mon.iterator();
	    while(observers.hasNext())
	    {
		MonitorObserver eval = (MonitorObserver)observers.next();
		if (Objects.equals(eval.getHost(), host) && eval.getPort() == port)
		{
		    observers.remove();
		}
		if (mon.isEmpty()) m_monitor.remove(id);
	    }
	}
    }
    public void notifyObserver(String id)
    {
	// Each remote update runs while the map is locked, so a slow monitor holds up attach and
	// detach calls.
	synchronized (m_monitor)
	{
	    Set mon = (Set)m_monitor.get(id);
	    if (mon == null) return;
	    Iterator observers = mon.iterator();
	    while(observers.hasNext())
	    {
		MonitorObserver obs = (MonitorObserver)observers.next();
		obs.notifyXmlRpc(id);
	    }
	}
    }
}
