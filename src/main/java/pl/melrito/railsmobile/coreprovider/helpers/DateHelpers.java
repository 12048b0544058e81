/*
 * Date arithmetic and shared date formatters. It gives whole-day and whole-hour differences,
 * Calendar-based offsets by days, hours or seconds in the default time zone, the current time, and
 * static SimpleDateFormat patterns.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateHelpers {


    public static long daysBetween(Date startDate, Date endDate) {
        long endTime = endDate.getTime();
        long startTime = startDate.getTime();
        long diffTime = endTime - startTime;
        // TimeUnit truncates toward zero: dates 36 hours apart give 1, and swapping them gives -1.
        long diffDays = TimeUnit.MILLISECONDS.toDays(diffTime);
        return diffDays;
    }

    public static long hoursBetween(Date startDate, Date endDate) {
        long endTime = endDate.getTime();
        long startTime = startDate.getTime();
        long diffTime = endTime - startTime;
        // Also truncated toward zero: 90 minutes gives 1 and -90 minutes gives -1.
        long diffHours = TimeUnit.MILLISECONDS.toHours(diffTime);
        return diffHours;
    }
    public static Date addDays(Date date, Integer days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar rolls months and years over. Because the default time zone is used, a day
        // across a daylight-saving change need not be 24 hours. A null days value throws on
        // unboxing.
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    public static Date addHours(Date date, Integer hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Adding to Calendar.HOUR shifts the time by that many hours, the same as HOUR_OF_DAY
        // would.
        cal.add(Calendar.HOUR, hours); //minus number would decrement the hours
        return cal.getTime();
    }

    public static Date addSeconds(Date date, Integer seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.SECOND, seconds); //minus number would decrement the seconds
        return cal.getTime();
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    /**
     * These instances are shared static state, and SimpleDateFormat is not synchronized, so
     * threads must not use one at the same time. All of them use the default locale and time zone,
     * and isoDateTimeFormat's Z writes an offset such as +0100.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd-MM-yy");
}
