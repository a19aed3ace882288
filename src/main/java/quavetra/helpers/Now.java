/*
 * Gives the current local time of day as a 24-hour string, e.g. "14:05:09".
 */
package quavetra.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Now {

    public static String getTime() {
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        return formatter.format(new Date());
    }
}
