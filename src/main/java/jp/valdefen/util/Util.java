/*
 * Date helper that takes the current Calendar and zeroes its time fields, keeping today's date in
 * the default time zone.
 */
package jp.valdefen.util;

import java.util.Calendar;
import java.util.Date;

public class Util {

    /**
     * Today at 00:00:00.000 in the default time zone.
     */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
