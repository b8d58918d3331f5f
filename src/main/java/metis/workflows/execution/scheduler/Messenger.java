/*
 * Handles the Siena notification a workflow node subscribed for and moves that node forward.
 * notify stores the notification, copies the node's key attribute values into the scheduler's
 * shared key map, and unsubscribes this messenger. It then runs each of the node's actions as an
 * Ant build with target "action", and last queues the node on the scheduler through newMessage.
 * The scheduler builds later subscription filters from that same key map.
 */
package metis.workflows.execution.scheduler;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import metis.actions.Action;
import metis.events.Attribute;
import metis.events.Event;
import metis.events.Repository;
import metis.util.Id;
import metis.workflows.EventNode;
import metis.workflows.execution.server.WorkFlowHandler;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;

import siena.HierarchicalDispatcher;
import siena.Notifiable;
import siena.Notification;
import siena.SienaException;

public class Messenger implements Notifiable 
{
	Scheduler _scheduler = null;
	EventNode _en = null;
	Notification _note = null;
	HierarchicalDispatcher _siena = null;
	Repository _er = null;
	String _wfkey = null;

	public Messenger(Scheduler scheduler, Repository er, EventNode n, HierarchicalDispatcher siena, String wfkey)
	{
		_scheduler = scheduler;
		_er = er;
		_en = n;
		_siena = siena;
		_wfkey = wfkey;
	}

	/**
	 * Synchronized with notify, so a caller waits while a notification is being processed; the
	 * result is null until the first notification arrives.
	 */
	public synchronized Notification getNote()
	{
		return _note;
	}

	public synchronized void notify( Notification n )
	{
		try
		{
			_note = n;
			_er.loadEvents();
			System.out.print("Node " + _en.getId() );
            System.out.print(" in workflow " + _wfkey );
            System.out.println(" received notification:");
            System.out.println("\t" + _note);

			Id eId = _en.getEventId();
			Event e = _er.get(eId);
			Iterator itr = e.getAttributes();
			Map atts = _scheduler.getKeyAttributes();

			while (itr.hasNext())
			{
				Attribute a = (Attribute) itr.next();
				String name = a.getName();
				String value = _note.getAttribute(name).stringValue();
				// Only key attributes are copied, and the first value stored under a name is kept;
				// nodes activated later add that value to their filter as an equality constraint.
				if (  a.isKey() && !atts.containsKey(name) )
					atts.put(name, value);
			}

			try
			{
				_siena.unsubscribe(this);
			}
			catch (SienaException ex) 
			{
				ex.printStackTrace();
			}

                     	if ( _en.hasActions() )
			{
				File tmp = new File( WorkFlowHandler._tmpDir );
				File webInf = tmp.getParentFile();
            	itr = _en.getActions();

				while ( itr.hasNext() )
				{
					Action a = (Action) itr.next();
					File build = a.execute( webInf, tmp, _note, _wfkey );
                        		System.out.print("Executing action: " + a.getName() + "...");

					// A failing Ant run is reported and the loop moves on. An exception from
					// execute itself goes to the outer handler, which skips the remaining actions
					// and newMessage.
					try
					{
						Project project = new Project();
						project.init();
						project.setUserProperty( "ant.file", build.getAbsolutePath() );
						ProjectHelper.configureProject(project, build);
						project.executeTarget("action");
						System.out.println("...done!");
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						System.out.println("...failed!");
					}
				}
			}
			// This comes last, so the scheduler sees the node as finished only after its actions
			// have run.
			_scheduler.newMessage( _en );
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void notify(Notification [] n) 
	{
		for (int i = 0; i < n.length; i++)
			notify(n[i]);
	}

}
