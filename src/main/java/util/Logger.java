package util;

import android.util.Log;

/**
 * Log wrapper over android.util.Log. Debug output is written only while the debug switch is on;
 * errors are always written.
 */
public class Logger {

    /** The debug switch; AppInitializer sets it at start. */
    public static boolean debug = false;
    /** Other names the code reads the debug switch under. */
    public static boolean DEBUG = debug, enabled = debug, LOG_ENABLED = debug, VERBOSE = debug;

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void error(String tag, Throwable e) {
        e(tag, e);
    }

    public static void logError(String tag, Throwable e) {
        e(tag, e);
    }
}
