/*
 * Stand-in for the Siena event service (University of Colorado), which no
 * package registry serves: only the members Metis calls, written from its
 * callers.  Events really travel over TCP between the dispatchers.
 */
package siena;

/**
 * Raised when the event service cannot do what it is asked.
 */
public class SienaException extends Exception {
  public SienaException(String message) {
    super(message);
  }

  public SienaException(String message, Throwable cause) {
    super(message, cause);
  }
}
