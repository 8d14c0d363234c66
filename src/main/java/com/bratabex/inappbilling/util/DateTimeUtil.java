/*
 * Time spans and checks for purchase validity: a purchase's time plus its span is the moment it
 * runs out, and isDateTimePast tells whether that moment has gone by.
 */
package com.bratabex.inappbilling.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {

    public static final long ONE_DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    public static final long THIRTY_DAYS_IN_MILLIS = 30 * ONE_DAY_IN_MILLIS;

    /**
     * The moment given in milliseconds since the epoch as local "dd-MM-yyyy HH:mm:ss".
     */
    public static String getDateTime(long milliseconds) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * True when the moment given in milliseconds since the epoch is before now.
     */
    public static boolean isDateTimePast(long milliseconds) {
        return milliseconds < System.currentTimeMillis();
    }
}
