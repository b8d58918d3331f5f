/*
 * Servlet exposing MonitorHandler over XML-RPC under the handler name "monitorserver". Each POST
 * body is executed by a lazily created XmlRpcServer, and its XML reply is written back.
 */
package metis.workflows.monitor.server;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpcServer;

public class MonitorServer extends HttpServlet {
	private XmlRpcServer _server;
	/**
	 * Synchronized, so the lazy creation of _server happens only once and calls are handled one at
	 * a time.
	 */
	public synchronized void doPost(
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException, IOException {
		if (_server == null) {
			_server = new XmlRpcServer();
			try {
				_server.addHandler("monitorserver", new MonitorHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] result = _server.execute(request.getInputStream());

		response.setContentType("text/xml");
		// The content length is taken from the reply byte array, so the whole reply is sent in one
		// write.
		response.setContentLength(result.length);
		OutputStream out = response.getOutputStream();
		out.write(result);
		out.flush();
	}
}
