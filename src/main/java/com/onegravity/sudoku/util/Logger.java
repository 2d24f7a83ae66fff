/*
 * Wraps android.util.Log with static methods that cut the tag to 23 characters and write only when
 * the tag is loggable at that level. Verbose and debug messages are also written whenever
 * Debug.DEBUG_MODE is set. startLog and endLog bracket a timed section: startLog stores the start
 * time under the method name in a shared table, and endLog reads the time, prints the duration and
 * removes the entry.
 */
package com.onegravity.sudoku.util;

import android.util.Log;

import java.util.Hashtable;

public class Logger {

    /**
     * Start times in milliseconds, keyed by method name only, so a second startLog for the same
     * name before its endLog replaces the first time.
     */
    private static Hashtable<String, Long> timeMillis;

    static {
        timeMillis = new Hashtable<String, Long>();
    }

    public static void v(String tag, String msg) {
        tag = checkTag(tag);
        if (Debug.DEBUG_MODE || Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        tag = checkTag(tag);
        if (Debug.DEBUG_MODE || Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        tag = checkTag(tag);
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        tag = checkTag(tag);
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        tag = checkTag(tag);
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        tag = checkTag(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        tag = checkTag(tag);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, t);
        }
    }

    public static void startLog(String tag, String methodName) {
        long time = System.currentTimeMillis();
        timeMillis.put(methodName, time);
        tag = checkTag(tag);
        v(tag, "----------------------------------------------------------------------------------------");
        v(tag, "Starting " + methodName + "()");
        v(tag, "----------------------------------------------------------------------------------------");
    }

    public static void endLog(String tag, String methodName) {
        synchronized (timeMillis) {
            long time = 0;
            boolean found = timeMillis.containsKey(methodName);
            // Without a matching startLog the current time is used, so the reported duration is
            // about 0; example: start at 1000 ms and end at 3500 ms gives (3500 - 1000) / 1000.0 =
            // 2.5 seconds.
            time = found ? timeMillis.get(methodName) : System.currentTimeMillis();
            tag = checkTag(tag);
            v(tag, "----------------------------------------------------------------------------------------");
            v(tag, methodName + "() took: " +
                    ((System.currentTimeMillis() - time) / 1000.0f) + " seconds");
            v(tag, "----------------------------------------------------------------------------------------");
            // Removing the entry lets the same name be timed again.
            if (found) timeMillis.remove(methodName);
        }
    }

    private static String checkTag(String tag) {
        // Longer tags keep only their first 23 characters, because Log.isLoggable rejects longer
        // tags on older Android versions; a null tag throws NullPointerException here.
        if (tag.length() > 23) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }
}
