/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena.comm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The port on which a server dispatcher takes connections.
 */
public class TCPPacketReceiver {
  private ServerSocket _socket;

  public TCPPacketReceiver(int port) throws IOException {
    _socket = new ServerSocket(port);
  }

  public Socket accept() throws IOException {
    return _socket.accept();
  }
}
