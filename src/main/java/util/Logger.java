package util;

import android.util.Log;

public final class Logger {
    public static final String TAG = "MusicPlayer";

    private Logger() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        debug(msg);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void exception(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void logException(String msg, Throwable t) {
        error(msg, t);
    }

    public static void logEvent(String msg) {
        info(msg);
    }
}
