/*
 * Remote monitor endpoint that keeps a host and port and sends update calls to that monitor's
 * XML-RPC server at /metis/monitor_server.
 */
package metis.workflows.execution.server;

import java.util.Vector;

import org.apache.xmlrpc.XmlRpcClient;

public class MonitorObserver 
{
    private String host = null;
    private int port = 0;
    private XmlRpcClient  xmlrpc = null;

    public MonitorObserver(String h, int p)
    {
	host = h;
	port = p;
	try
	{
	    StringBuffer server = new StringBuffer();
	    server.append("http://");
	    server.append(host);
	    server.append(":");
	    server.append(Integer.toString(port));
	    server.append("/metis/monitor_server");
	    // If building the client fails, xmlrpc stays null and each later notify fails inside its
	    // try, which only prints the error.
	    xmlrpc = new XmlRpcClient(server.toString());
	}
	catch(Exception e) {e.printStackTrace();}
    }

    public String getHost(){return host;}
    public int getPort(){return port;}

    public void notifyXmlRpc(String id)
    {
	Vector params  = new Vector();
	params.add(id);
	try
	{
	    xmlrpc.execute("monitorserver.update", params);
	}
	catch(Exception e) {e.printStackTrace();}

    }
}
