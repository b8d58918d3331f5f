/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

/**
 * A client that publishes notifications to a server dispatcher.
 */
public class ThinClient {
  private String _uri;

  /**
   * Creates a client of the server at the given address, "tcp:host:port".
   */
  public ThinClient(String uri) {
    _uri = uri;
  }

  public void publish(Notification n) throws SienaException {
    HierarchicalDispatcher.Connection server =
      new HierarchicalDispatcher.Connection(_uri);
    server.send(new Object[] { "publish", n });
    server.close();
  }
}
