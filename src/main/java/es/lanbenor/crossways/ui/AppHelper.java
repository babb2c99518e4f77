/*
 * Static date helpers for the UI: two shared formatters for day-month-year and for the same with
 * hours and minutes, plus a count of calendar days between two dates.
 */
package es.lanbenor.crossways.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppHelper {

    /**
     * SimpleDateFormat holds mutable state, so each shared instance is locked while formatting.
     */
    private static final SimpleDateFormat dateFormatter =
            new SimpleDateFormat("dd/MM/y");
    private static final SimpleDateFormat datetimeFormatter =
            new SimpleDateFormat("dd/MM/y HH:mm");

    public static String formatDate(Date date) {
        synchronized(dateFormatter) {
            return dateFormatter.format(date);
        }
    }

    public static String formatDatetime(Date date) {
        synchronized(datetimeFormatter) {
            return datetimeFormatter.format(date);
        }
    }

    /**
     * Both dates are cut to midnight in the default time zone before subtracting, so only calendar
     * days count: 10 March 23:00 to 11 March 01:00 gives 1, and the result is negative when end is
     * before start.
     */
    public static long daysBetween(Date start, Date end) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(start);
        cal1.set(Calendar.HOUR_OF_DAY, 0);
        cal1.set(Calendar.MINUTE, 0);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);
        cal2.setTime(end);
        cal2.set(Calendar.HOUR_OF_DAY, 0);
        cal2.set(Calendar.MINUTE, 0);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
        // Rounded so that days shortened or lengthened by daylight saving still count as whole days
        return Math.round((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (double) (24 * 60 * 60 * 1000));
    }
}
