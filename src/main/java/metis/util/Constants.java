/*
 * Holds one shared date-time format with a time-zone suffix.
 */
package metis.util;

import java.text.SimpleDateFormat;

public class Constants {
  public static final SimpleDateFormat FORMATTER =
    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss zzz");

}
