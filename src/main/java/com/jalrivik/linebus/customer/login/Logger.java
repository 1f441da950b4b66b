package com.jalrivik.linebus.customer.login;

import android.util.Log;

/**
 * The package's log calls over android.util.Log, under one default tag.
 */
public class Logger
{
    private static final String TAG = "linebus";

    public static void logDebug(String msg)
    {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebugTag(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String msg)
    {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logErrorTag(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logException(String msg, Throwable tr)
    {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void logInfo(String msg)
    {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logInfoTag(String tag, String msg)
    {
        Log.i(tag, String.valueOf(msg));
    }
}
