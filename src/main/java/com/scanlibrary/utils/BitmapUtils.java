/*
 * Date parts used to build image file names, such as IMG_<month><day><HHmmss>.jpg.
 */
package com.scanlibrary.utils;

import java.util.Calendar;
import java.util.Date;

public class BitmapUtils {

    /**
     * The month of date, from 1 for January to 12 for December.
     */
    public static int getMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * The day of the month of date, from 1 to 31.
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
