/*
 * Static pass-throughs to android.util.Log: the one-argument overloads use the fixed tag TAG and
 * the two-argument ones take the caller's tag. log and info write at info level, debug and d at
 * debug level, and warn at warn level.
 */
package com.norvinor.library.ui;

import android.util.Log;

/**
 * 日志工具类，android.util.Log 的简单封装
 */
public class LogUtils {

    /**
     * Tag used by the overloads that take no tag.
     */
    private static final String TAG = "NovaSimulator";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
