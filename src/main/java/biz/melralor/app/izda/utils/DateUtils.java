package biz.melralor.app.izda.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts for the screens, in the device's time zone.
 */
public class DateUtils {
    /**
     * Uyghur weekday names, Sunday first as in Calendar.DAY_OF_WEEK.
     */
    private static final String[] WEEK_DAYS = {"يەكشەنبە", "دۈشەنبە", "سەيشەنبە", "چارشەنبە", "پەيشەنبە", "جۈمە", "شەنبە"};

    /**
     * A unix time in seconds as "yyyy-MM-dd HH:mm".
     */
    public static String getTimeNor(int unixSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(unixSeconds * 1000L));
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * Today's weekday name in Uyghur.
     */
    public static String getNowWeekOfDate() {
        Calendar calendar = Calendar.getInstance();
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
