/*
 * Each level method writes to Logcat, appends a timestamped line to a static in-memory buffer, and
 * then hands the same entry to the sink if one is set. The throwable variants also append the
 * stack trace to the buffer, but only after the line itself. getLog returns everything gathered
 * since the last clearLog. The buffer always starts with the device info.
 */
package com.Obletra.VideoPlayer;

import android.util.Log;

/**
 * Logs messages to Logcat, keeps a copy of them in memory and forwards them
 * to an optional sink.
 */
public class Logger {
    public interface LogSink {
        void write(int priority, String tag, String message, Throwable cause);
    }

    /**
     * When this is null, entries go only to Logcat and the buffer.
     */
    private static LogSink sink;
    /**
     * Grows with every entry until clearLog replaces it.
     */
    private static StringBuilder buffer = new StringBuilder(DeviceUtils.getDeviceInfo());

    private static void appendStackTrace(Throwable ex) {
        buffer.append(Log.getStackTraceString(ex)).append(System.getProperty("line.separator"));
    }

    /**
     * Example: tag "Player", message "started" and severity 'D' give "<timestamp> D/Player:
     * started" followed by the line separator.
     */
    private static void appendLine(String tag, String message, char severity) {
        buffer.append(DeviceUtils.getCurrentTimestamp()).append(" ")
                .append(severity).append("/").append(tag).append(": ")
                .append(message).append(System.getProperty("line.separator"));
    }


    public static void clearLog() {
        // Reads the device info again, so the new buffer starts with current values.
        buffer = new StringBuilder(DeviceUtils.getDeviceInfo());
    }

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
        appendLine(tag, message, 'D');
        if (sink != null) {
            // The sink gets the android.util.Log priority constant, not the one-letter severity.
            sink.write(android.util.Log.DEBUG, tag, message, null);
        }
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
        appendLine(tag, message, 'E');
        if (sink != null) {
            sink.write(android.util.Log.ERROR, tag, message, null);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
        appendLine(tag, message, 'E');
        appendStackTrace(throwable);
        if (sink != null) {
            sink.write(android.util.Log.ERROR, tag, message, throwable);
        }
    }

    public static String getLog() {
        return buffer.toString();
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
        appendLine(tag, message, 'I');
        if (sink != null) {
            sink.write(android.util.Log.INFO, tag, message, null);
        }
    }

    public static void verbose(String tag, String message) {
        android.util.Log.v(tag, message);
        appendLine(tag, message, 'V');
        if (sink != null) {
            sink.write(android.util.Log.VERBOSE, tag, message, null);
        }
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
        appendLine(tag, message, 'W');
        if (sink != null) {
            sink.write(android.util.Log.WARN, tag, message, null);
        }
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
        appendLine(tag, message, 'W');
        appendStackTrace(throwable);
        if (sink != null) {
            sink.write(android.util.Log.WARN, tag, message, throwable);
        }
    }
}
