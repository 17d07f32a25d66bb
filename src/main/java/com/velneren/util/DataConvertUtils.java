/*
 * Converts arbitrary objects to numbers by parsing their toString text. Null or empty text gives
 * 0, or null for bytes. Text in the wrong format throws NumberFormatException, e.g. a Double 3.0
 * prints as "3.0", which toLong and toInteger reject.
 */
package com.velneren.util;

import android.text.TextUtils;

public class DataConvertUtils {

    /**
     * 将object类型转成Long类型
     *
     * @param object
     * @return
     */
    public static long toLong(Object object) {
        return (object == null || TextUtils.isEmpty(object.toString())) ? 0 : Long.parseLong(object
                .toString());
    }

    public static int toInteger(Object object) {
        return (object == null || TextUtils.isEmpty(object.toString())) ? 0 : Integer.parseInt(object
                .toString());
    }

    public static float toFloat(Object object) {
        return (object == null || TextUtils.isEmpty(object.toString())) ? 0 : Float.parseFloat(object
                .toString());
    }

    public static double toDouble(Object object) {
        return (object == null || TextUtils.isEmpty(object.toString())) ? 0 : Double.parseDouble(object
                .toString());
    }

    public static byte[] toByteArray(Object object) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return (object == null || TextUtils.isEmpty(object.toString())) ? null : object.toString().getBytes();
    }
}
