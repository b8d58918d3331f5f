/*
 * Servlet that answers each POST as one XML-RPC call: it builds a fresh XmlRpcServer, registers
 * the WorkFlowHandler singleton under the name metis, runs the request body through it and writes
 * the XML reply. The three repositories are created once per HTTP session under repoDir and kept
 * as session attributes, but the handler keeps only those passed on its first init. init must run
 * first so that repoDir and tmpDir are set from context parameters.
 */
package metis.workflows.execution.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import metis.iworkflows.Repository;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;

/**
 *  Execution Engine
 */
public class ExecutionEngine extends HttpServlet
{
    private String _repoDir = null;
    private String _tmpDir = null;

    public void doPost(HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
    {

        HttpSession s = request.getSession(true);
	XmlRpcServer server = new XmlRpcServer();
	XmlRpc.setDebug (false);

	Repository wrep =  getWorkflowRepository(s);
	metis.events.Repository erep =  getEventRepository(s);
	metis.workflows.archive.Repository arep =  getArchiveRepository(s);
	try
	{
	    // A failure here is only printed, and the request still runs against a server with no
	    // metis handler.
	    server.addHandler ("metis", WorkFlowHandler.init(wrep,erep,arep,_tmpDir));
	}
	catch(Exception e)
	{
	    e.printStackTrace();    
	}
	byte[] result = server.execute (request.getInputStream ());
	response.setContentType ("text/xml");
	// The length comes from the rendered byte array, so the whole reply is buffered before it is
	// written.
	response.setContentLength (result.length);
	OutputStream output = response.getOutputStream ();
	output.write (result);
	output.flush ();
    }
    
    public metis.workflows.archive.Repository getArchiveRepository(HttpSession s)
    {
	metis.workflows.archive.Repository rep = 
	    (metis.workflows.archive.Repository) s.getAttribute("archive_repository");
	if (rep == null )
	{
	    // Unlike the other two repositories, the archive one gets no load call here.
	    rep = metis.workflows.archive.Repository.getInstance(_repoDir + File.separator + "sworkflows");
	    s.setAttribute("archive_repository",rep);
	}
	return rep;
    }
    
    public Repository getWorkflowRepository(HttpSession s)
    {
	Repository rep = (Repository)s.getAttribute("iworkflow_repository");
	if (rep == null )
	{
	    rep = Repository.getInstance(_repoDir + File.separator + "iworkflows");
	    rep.loadWorkflows();
	    s.setAttribute("iworkflow_repository",rep);
	}
	return rep;
    }
    
    public metis.events.Repository getEventRepository(HttpSession s)
    {
	metis.events.Repository rep = 
	    (metis.events.Repository) s.getAttribute("event_repository");
	if (rep == null )
	{
	    rep = metis.events.Repository.getInstance(_repoDir + File.separator + "events");
	    rep.loadEvents();
	    s.setAttribute("event_repository",rep);
	}
	return rep;
    }
    
    public void init() throws ServletException 
    {
	_repoDir = getServletContext().getInitParameter( "repoDir" );
	_tmpDir = getServletContext().getInitParameter( "tmpDir" );
    }
}
