/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

/**
 * What receives the notifications that match its subscriptions.
 */
public interface Notifiable {
  public void notify(Notification n);

  public void notify(Notification[] n);
}
