package metis.util;

/**
 * Contains static data used for things like the smtp host.
 */
public class Global {
  /**
   * The smtp host.
   */
  public static String smtpHost;

  /**
   * The http host.
   */
  public static String httpHost;

  /**
   * Flag for debug purposes only.
   */
  public static boolean debug = false;
}
