package metis.workflows.execution.scheduler;

import java.io.CharArrayReader;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import metis.events.Attribute;
import metis.events.Event;
import metis.events.Repository;
import metis.util.Id;
import metis.util.Semaphor;
import metis.util.walkNode;
import metis.workflows.EventNode;
import metis.workflows.Node;
import metis.workflows.Workflow;
import metis.workflows.execution.error.Err;
import metis.workflows.execution.nodes.Source;
import metis.workflows.execution.parser.ParseFailedException;
import metis.workflows.execution.parser.Parser;
import metis.workflows.execution.parser.Yylex;
import metis.workflows.execution.server.WorkFlowHandler;

import siena.AttributeValue;
import siena.Filter;
import siena.HierarchicalDispatcher;
import siena.Notification;
import siena.SienaException;

public class Scheduler implements Runnable 
{
	private static final String ACTIVE = "active";
	private static final String FINISHED = "finished";
	private static final String ABORTED = "aborted";
	private static final String PENDING = "pending";

	private Repository _er;
    private metis.workflows.archive.Repository _prep;
	private WorkFlowHandler _wman;
	private Workflow _wf;
	private String _wfkey;
	private walkNode nn = new walkNode();
	
	// this is the active set of this scheduler
	protected List activeset = Collections.synchronizedList(new LinkedList());

	// this is the finished set of this scheduler
	protected List finishedset = Collections.synchronizedList(new LinkedList());
	
	// this is a list of the status of all the node in the workflow
	protected HashMap statusTable = new HashMap();
	
	
	// this list contains dependents of the given node
	protected Map dependentTable = Collections.synchronizedMap(new HashMap());
	
	// table with the reverse dependencies
	protected HashMap reverseDepTable = new HashMap();

	// this is a table associating a Messenger fo each Id
	protected HashMap notifiableTable = new HashMap();

	// filter Table
	protected HashMap filterTable = new HashMap();

	// attribute keys
	private Map attribKeys = Collections.synchronizedMap(new HashMap());

	// this vector implements a queue of messages that the scheduler has 
	// received from its Nodes. Incoming messages are appended to the tail and
	// processed from the head.
	protected Vector in_messages = new Vector();

	// Siena for capturing events raised
	protected HierarchicalDispatcher siena = null;

	// OS style semaphor
	protected Semaphor sem = new Semaphor();

	// indicate if the scheduler must stop
	boolean please_stop = false; 
	
	/**
	 * Create a new scheduler object for the specified Workflow
	 * 
	 * @param wf
	 *            The workflow to monitor
	 */
	public Scheduler(WorkFlowHandler wman, Workflow wf, Repository er, metis.workflows.archive.Repository ar, java.util.Date start, String key) 
	{
		_wf = wf;
		_wfkey = key;
		_wman = wman;
		_er = er;
        _prep = ar;
        _prep.setStart(start);
		_er.loadEvents();

		try
		{
			siena = new HierarchicalDispatcher();
			siena.setMaster("tcp:localhost:" + WorkFlowHandler.SIENA_PORT);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}

		Iterator itr = nn.findnext( _wf );
		synchronized (nn)
		{
			while( itr.hasNext() )
			{
				Node n = (Node) itr.next();
				Id id = n.getId();
				statusTable.put( id, PENDING );
				nepotize( n );
				activate( n );
			}
		}
	}

	public synchronized void activate( Node n )
	{
		EventNode en = (EventNode) n;
		Messenger messenger = new Messenger( this, _er, en, siena, _wfkey );

		Filter f = new Filter();
		Id eId = en.getEventId();
		Event e = _er.get(eId);
		Iterator itr = e.getAttributes();

		while (itr.hasNext())
		{
            Attribute a = (Attribute) itr.next();
            String name = a.getName();
			String value = null;
            if (  a.isKey() && attribKeys.containsKey(name) )
            {
				value = (String) attribKeys.get(name);
				f.addConstraint( name, Filter.EQ, value );
			}
		}

		f.addConstraint("metis_event_name", Filter.EQ, e.getName());
		System.out.println();
		System.out.print("Node " + n.getId() );
		System.out.println(" in workflow " + _wfkey );
		System.out.println("subscribes to Siena using filter:");
		System.out.println("\t" + f.toString());
		System.out.println();

		try 
		{
			siena.subscribe(f, messenger);
		} 
		catch (SienaException ex) 
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		Id id = n.getId();
		statusTable.put( id, ACTIVE );
		filterTable.put( id, f );
		notifiableTable.put( id, messenger );
		activeset.add( n );
	}

	public synchronized void deactivate( Node n )
	{
		Id id = n.getId();
		statusTable.put( id, FINISHED );
		activeset.remove( n );
		finishedset.add( n ); 
		_wman.notifyObserver( _wfkey );
	}

	public void freeze( Node n )
	{
		Id id = n.getId();
		Messenger messenger = (Messenger) notifiableTable.get(id);
		Filter f = (Filter) filterTable.get(id);
		siena.unsubscribe(f, messenger);
		statusTable.put( id, ABORTED );
		activeset.remove( n );
	}
		
	public void nepotize( Node n )
	{
		Id nId = n.getId();
		List depset = Collections.synchronizedList( new LinkedList() );
        
		if ( !dependentTable.containsKey(nId) )
		{	
			// apply find_next to determine all nodes n' that
            // indirectly depend on n.
            Iterator dep_itr = nn.findnext( n );
        		
			if ( dep_itr != null )
			{
            	synchronized (nn)
				{
            		while(dep_itr.hasNext())
					{
						Node dep = (Node) dep_itr.next();
						depset.add( dep );
						Id dep_uid = dep.getId();

						if ( !reverseDepTable.containsKey(dep_uid) )
						{
            				// apply find_prev to determine the set of nodes
							// upon whose completion the execution of n' depends.
							String gateExpr = nn.findprev(dep);
							// call tiger_ast to generate the abstract syntactical tree
							// that represents the completion conditions of n'.
							tiger_ast(dep_uid, gateExpr);
						}
					}
				}
				dependentTable.put( nId, depset );
			}
			else 
			{
				dependentTable.put( nId, null);

			}
		}
	}

	public synchronized int tiger_ast(Id dep_uid, String gateExpr)
	{
		java_cup.runtime.Symbol s = null;
		int rtval = 1;

		if ( gateExpr != null )
		{
			int len = gateExpr.length();
			char gatechars[] = new char[len+1];

			gateExpr.getChars( 0, len, gatechars, 0 );
			gatechars[len] = '\n';

			metis.workflows.execution.error.CoordinatesReader reader =
		    	new metis.workflows.execution.error.CoordinatesReader(new CharArrayReader(gatechars,0,len+1));

			Yylex scannerObj = new Yylex(reader);
			Parser parserObj = new Parser(scannerObj);
			try 
			{
				s = parserObj.parse();
			} 
			catch (ParseFailedException e)
			{
				s = null;
				rtval = 0;
				e.printStackTrace();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			java.util.Enumeration errors = metis.workflows.execution.misc.List.merge(scannerObj.errors, parserObj.errors).elements();
	
			while (errors.hasMoreElements()) 
			{
				Err e = (Err) errors.nextElement();
				e.print(reader);
			}

			if ( s != null )
				reverseDepTable.put( dep_uid, s ); 
		}
		else
		{
			s = (java_cup.runtime.Symbol) (reverseDepTable.get(dep_uid));
			if ( s != null )
			{
				Source tree = (Source)(s.value);
				ValueChecker valuechecker = new ValueChecker(this);
				tree.accept(valuechecker);
				rtval = valuechecker.val();
			}
			else
				System.out.println("Wrong! master set is empty");
		}

		return rtval;
	}

	public void newMessage(Node n)
	{
		in_messages.addElement(n);
		sem.set();
	}

 	/**
 	* Removes and returns the message at the head of the incoming messages
 	* queue, or null if the queue is empty.
 	*/
	public Node selectIncomingMsg()
	{
		Node n = null;
        	synchronized( in_messages )
		{
            		if ( in_messages.size() > 0 )
			{
                		n = (Node) in_messages.firstElement();
                		in_messages.removeElement( n );
			}
		}
		return n;
	}

	public void halt()
	{
		please_stop = true;
		sem.set();
		System.out.println("Halting Workflow: " + _wfkey );
		_prep.setStatus("Halted");
		persistWorkflow();
	}
	
	/** 
	* Run loop. While there exist either pending incoming actions or
   	* unfolded nodes then the process has to continue by dispatching
   	* messages and triggering childs.
   	*/
	public void run()
	{
		boolean pending = false;
		int promotion = 0;
		java.util.List depset = null;

		while( !please_stop )
		{
            do
			{
				pending = false;

				Node n = selectIncomingMsg();
                
				if ( n != null )
				{
					pending = true;
					// insert n_ in the finished node set
					deactivate( n );
					Id id = n.getId();

					// If there are no nodes to be dependent on the current, null is put
					// in the dependentTable
					depset = (java.util.List) dependentTable.get( id );
                    			if ( depset != null )
					{
                        			Iterator dep_itr = depset.iterator();
						synchronized (depset)
						{
                        				
							while( dep_itr.hasNext() )
							{
                        					Node dep = (Node) dep_itr.next();
                        					Id dep_uid = dep.getId();

                        					if ( !statusTable.containsKey(dep_uid) )
								{
                                    				// eval the tiger_ast using as input the data from V_
                            					promotion = tiger_ast( dep_uid, null );
                            					if ( promotion == 1 )
									{
									nepotize( dep );
									activate( dep );
                                				}
							}
						}
                        			dep_itr = null;
                    			}
					}
				}
                
            		}while( pending );

			if ( activeset.size() > 0 )
				sem.get();
			else
				break;
		}
		
        	// freeze removes nodes from activeset, so iterate over a copy
        	Iterator active_itr = new LinkedList( activeset ).iterator();
		synchronized (activeset)
		{
			while ( active_itr.hasNext() )
			{
				Node node = (Node) active_itr.next();
				freeze( node );
			}
		}
		
		if ( please_stop )
			return; // halt() archived the run
		_prep.setStatus("Completed");
        _prep.setFinish( new Date() );
		persistWorkflow();
		System.out.println("Workflow" + _wfkey + " is finished!!!" );
        	_wman.remove_from_active( _wfkey );
	}

	public HashMap getStatusTable()
	{
		return statusTable;
	}

	public Hashtable getEvent( Id id )
	{
		Hashtable event = new Hashtable();

		if (  notifiableTable.isEmpty()	)
			return event;

		Messenger message = (Messenger) notifiableTable.get(id);

		if ( message != null )
		{
			Notification note = message.getNote();

			if ( note != null )
			{
				Iterator i = note.attributeNamesIterator();
				while( i.hasNext() )
				{
					String name = (String) i.next();
					AttributeValue value = note.getAttribute(name);
					event.put( name, value.stringValue() );
				}
				return event;
			}
		}

		return event;
	}

	public Map getKeyAttributes()
	{
		return attribKeys;
	}

    private void persistWorkflow()
    {
        _prep.add(_wf);
        _prep.saveWorkflows();
        System.out.println("Workflows Saved.");
    }
}
