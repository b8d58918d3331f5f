package metis.util;

/**
 * Implementation of a semaphore that is useful for 
 * testing synchronization problems.
 */
public class Semaphor {
  /**
   * Constructor for a Semaphor.
   */
  public Semaphor() {}

  /**
   * The flag that we use to tell if we've been "gotten".
   */
  protected boolean flag = false;

  /**
   * The flag that we use to tell if we are waiting currently.
   */
  protected boolean waiting = false;

  /** 
   * Set the semaphor and notify any waiting threads.
   */
  public synchronized void set() {
    flag = true;
    notify();
  }

  /**
   * Returns after the semaphor has been set.
   */
  public synchronized void get() {
    // Looping rechecks the flag after every wakeup, so get returns only once set has run.
    while (!flag) {
      try {
        waiting = true;
        wait();
      } catch (InterruptedException e) { 
      } finally {
        waiting = false;
      }
    }
    // Clearing the flag consumes the set, so each set releases at most one get.
    flag = false;
  }

  /**
   * Returns true if someone is currently waiting on the flag.
   */
  public synchronized boolean poll() {
    return waiting;
  }
}
