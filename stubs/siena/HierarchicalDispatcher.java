/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import siena.comm.TCPPacketReceiver;

/**
 * An event dispatcher.  Given a receiver and run on a thread, it is the
 * server on the receiver's port: it keeps the subscriptions of the
 * dispatchers that join it and delivers to them every notification
 * published through it that matches.  Given a master, it joins that
 * server and passes its subscriptions and publications on to it.
 */
public class HierarchicalDispatcher implements Runnable {
  /**
   * How long a subscription waits for the server to take it.
   */
  private static final long ACK_TIMEOUT = 10000;

  private TCPPacketReceiver _receiver;
  private Connection _master;

  /**
   * The subscriptions: entries of id, Filter and Notifiable.
   */
  private List _subscriptions = new ArrayList();
  private int _nextId = 0;
  private Set _acked = new HashSet();

  public void setReceiver(TCPPacketReceiver receiver) {
    _receiver = receiver;
  }

  /**
   * Joins the server at the given address, "tcp:host:port".
   */
  public void setMaster(String uri) throws SienaException {
    _master = new Connection(uri);
    Thread reader = new Thread() {
      public void run() {
        readMaster();
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Takes the connections of other dispatchers on the receiver's port.
   */
  public void run() {
    while (true) {
      final Connection peer;
      try {
        peer = new Connection(_receiver.accept());
      } catch (IOException e) {
        e.printStackTrace();
        return;
      }
      Thread t = new Thread() {
        public void run() {
          serve(peer);
        }
      };
      t.setDaemon(true);
      t.start();
    }
  }

  public void subscribe(Filter filter, Notifiable n) throws SienaException {
    int id = add(filter, n);
    if (_master != null) {
      _master.send(new Object[] { "subscribe", Integer.valueOf(id), filter });
      long end = System.currentTimeMillis() + ACK_TIMEOUT;
      synchronized (_acked) {
        while (!_acked.remove(Integer.valueOf(id))) {
          long left = end - System.currentTimeMillis();
          if (left <= 0) {
            throw new SienaException("no answer from the server");
          }
          try {
            _acked.wait(left);
          } catch (InterruptedException e) {
            throw new SienaException("interrupted", e);
          }
        }
      }
    }
  }

  public void unsubscribe(Filter filter, Notifiable n) {
    remove(filter, n);
  }

  public void unsubscribe(Notifiable n) throws SienaException {
    remove(null, n);
  }

  public void publish(Notification n) throws SienaException {
    if (_master != null) {
      _master.send(new Object[] { "publish", n });
    } else {
      deliver(n);
    }
  }

  private synchronized int add(Filter filter, Notifiable n) {
    int id = _nextId++;
    _subscriptions.add(new Object[] { Integer.valueOf(id), filter, n });
    return id;
  }

  /**
   * Removes the subscriptions of n, with the given filter or, when it is
   * null, with any, and tells the master.
   */
  private void remove(Filter filter, Notifiable n) {
    List removed = new ArrayList();
    synchronized (this) {
      Iterator itr = _subscriptions.iterator();
      while (itr.hasNext()) {
        Object[] s = (Object[]) itr.next();
        if (s[2] == n && (filter == null || s[1] == filter)) {
          itr.remove();
          removed.add(s[0]);
        }
      }
    }
    if (_master != null) {
      Iterator itr = removed.iterator();
      while (itr.hasNext()) {
        try {
          _master.send(new Object[] { "unsubscribe", itr.next() });
        } catch (SienaException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Hands the notification to every subscriber whose filter it matches.
   */
  private void deliver(Notification n) {
    List matching = new ArrayList();
    synchronized (this) {
      Iterator itr = _subscriptions.iterator();
      while (itr.hasNext()) {
        Object[] s = (Object[]) itr.next();
        if (((Filter) s[1]).matches(n)) {
          matching.add(s[2]);
        }
      }
    }
    Iterator itr = matching.iterator();
    while (itr.hasNext()) {
      ((Notifiable) itr.next()).notify(n);
    }
  }

  /**
   * Reads what the master sends: answers to subscriptions and the
   * notifications that match them.
   */
  private void readMaster() {
    try {
      while (true) {
        Object[] msg = _master.receive();
        Integer id = (Integer) msg[1];
        if (msg[0].equals("ack")) {
          synchronized (_acked) {
            _acked.add(id);
            _acked.notifyAll();
          }
        } else if (msg[0].equals("notify")) {
          Notifiable n = null;
          synchronized (this) {
            Iterator itr = _subscriptions.iterator();
            while (itr.hasNext()) {
              Object[] s = (Object[]) itr.next();
              if (s[0].equals(id)) {
                n = (Notifiable) s[2];
              }
            }
          }
          if (n != null) {
            n.notify((Notification) msg[2]);
          }
        }
      }
    } catch (Exception e) {
      // the master closed the connection
    }
  }

  /**
   * Serves a dispatcher or client that joined this server.
   */
  private void serve(Connection peer) {
    try {
      while (true) {
        Object[] msg = peer.receive();
        if (msg[0].equals("subscribe")) {
          add((Filter) msg[2], new Remote(peer, (Integer) msg[1]));
          peer.send(new Object[] { "ack", msg[1] });
        } else if (msg[0].equals("unsubscribe")) {
          removeRemote(peer, (Integer) msg[1]);
        } else if (msg[0].equals("publish")) {
          deliver((Notification) msg[1]);
        }
      }
    } catch (Exception e) {
      // the peer closed the connection
    }
    removeRemote(peer, null);
    peer.close();
  }

  /**
   * Removes the subscription of the peer with the given id, or all of
   * its subscriptions when the id is null.
   */
  private synchronized void removeRemote(Connection peer, Integer id) {
    Iterator itr = _subscriptions.iterator();
    while (itr.hasNext()) {
      Object[] s = (Object[]) itr.next();
      if (s[2] instanceof Remote) {
        Remote r = (Remote) s[2];
        if (r._peer == peer && (id == null || r._id.equals(id))) {
          itr.remove();
        }
      }
    }
  }

  /**
   * A subscriber on the other side of a connection.
   */
  private static class Remote implements Notifiable {
    private Connection _peer;
    private Integer _id;

    Remote(Connection peer, Integer id) {
      _peer = peer;
      _id = id;
    }

    public void notify(Notification n) {
      try {
        _peer.send(new Object[] { "notify", _id, n });
      } catch (SienaException e) {
        e.printStackTrace();
      }
    }

    public void notify(Notification[] n) {
      for (int i = 0; i < n.length; i++) {
        notify(n[i]);
      }
    }
  }

  /**
   * A TCP connection that carries messages, each an array of objects.
   */
  static class Connection {
    private Socket _socket;
    private ObjectOutputStream _out;
    private ObjectInputStream _in;

    /**
     * Connects to the server at the given address, "tcp:host:port".
     */
    Connection(String uri) throws SienaException {
      String[] parts = uri.split(":");
      if (parts.length != 3 || !parts[0].equals("tcp")) {
        throw new SienaException("bad address " + uri);
      }
      try {
        open(new Socket(parts[1], Integer.parseInt(parts[2])));
      } catch (IOException e) {
        throw new SienaException("cannot reach " + uri, e);
      }
    }

    Connection(Socket socket) throws IOException {
      open(socket);
    }

    private void open(Socket socket) throws IOException {
      _socket = socket;
      _out = new ObjectOutputStream(socket.getOutputStream());
      _out.flush();
    }

    synchronized void send(Object[] msg) throws SienaException {
      try {
        _out.writeObject(msg);
        _out.flush();
        _out.reset();
      } catch (IOException e) {
        throw new SienaException("cannot send", e);
      }
    }

    Object[] receive() throws IOException, ClassNotFoundException {
      if (_in == null) {
        _in = new ObjectInputStream(_socket.getInputStream());
      }
      return (Object[]) _in.readObject();
    }

    void close() {
      try {
        _socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
