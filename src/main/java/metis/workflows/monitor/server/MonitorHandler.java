/*
 * XML-RPC handler that prints the id it receives and always returns true.
 */
package metis.workflows.monitor.server;

public class MonitorHandler {
	public Boolean update(String id) {
		System.out.println("We were passed id: " + id);
		return Boolean.TRUE;
	}
}
