/*
 * Converts between "yyyy-MM-dd" strings, Dates and Unix seconds using the device's default time
 * zone. dateToMillis and getTFormMillis return the start of a day, and getTtoMillis returns the
 * last second of today. Despite the names, every long here is in seconds, not milliseconds.
 */
package com.velneren.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    /**
     * Only ParseException is caught, and it falls back to the current moment rather than failing.
     * A null time still throws.
     */
    public static Date toDate(String time) {
        SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = yyyyMMdd.parse(time);
        } catch (ParseException e) {
            date = new Date();
        }
        return date;
    }


    public static Date MillisToData(long times) {
        Calendar instance = Calendar.getInstance();
        // Input is seconds; multiplying by 1000 as a long gives the milliseconds Calendar expects.
        instance.setTimeInMillis(1000 * times);
        return instance.getTime();
    }

    public static long dateToMillis(String time) {
        Date date = toDate(time);
        return getTFormMillis(date);

    }

    /**
     * Milliseconds are not cleared, but dividing by 1000 discards them, so the result is the exact
     * start of the day in seconds.
     */
    public static long getTFormMillis(Date date) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        instance.set(Calendar.HOUR_OF_DAY, 00);//时
        instance.set(Calendar.MINUTE, 0);//分
        instance.set(Calendar.SECOND, 0);//秒
        Log.e("tttttt", " getTFormMillis" + instance.getTimeInMillis() / 1000);

        return instance.getTimeInMillis() / 1000;
    }

    public static long dateToMillis(int year, int monthOfYear, int dayOfMonth) {
        // The deprecated constructor takes the year minus 1900 and a zero-based month, so
        // monthOfYear 0 means January.
        Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
        return getTFormMillis(date);
    }

    /**
     * Today at 23:59:59 local time, in seconds. Leftover milliseconds are dropped by the division.
     */
    public static long getTtoMillis() {
        Calendar instance = new GregorianCalendar();
        //定义日历为当前系统时间
        instance.set(Calendar.HOUR_OF_DAY, 23);//时
        instance.set(Calendar.MINUTE, 59);//分
        instance.set(Calendar.SECOND, 59);//秒
        Log.e("tttttt", " getTtoMillis" + instance.getTimeInMillis() / 1000);

        return instance.getTimeInMillis() / 1000;
    }
}
