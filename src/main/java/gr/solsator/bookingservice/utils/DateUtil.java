/*
 * Formats the current local time as a timestamp string, time of day first, then date.
 */
package gr.solsator.bookingservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String timeStamp(){
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HHmmss_MMddyyyy");
        return simpleDateFormat.format(new Date());
    }
}
