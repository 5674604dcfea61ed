/*
 * Gives the current device-local time as digit strings: getDateAsInt parses the eight-digit
 * yyyyMMdd form into an int, and getCurrentTimestamp returns the fourteen-digit yyyyMMddHHmmss
 * form.
 */
package com.bj.soft.hreader.utils;

import android.text.format.DateFormat;

import java.util.Date;

public final class DateUtil {
    private static long SECOND_MILLIS = 1000L;
    private static long MINUTE_MILLIS = SECOND_MILLIS * 60L;
    private static long HOUR_MILLIS = MINUTE_MILLIS * 60L;

    public static int getDateAsInt() {
        return Integer.parseInt(DateFormat.format("yyyyMMdd", new Date()).toString());
    }

    public static String getCurrentTimestamp() {
        return DateFormat.format("yyyyMMddHHmmss", new Date()).toString();
    }
}
