/*
 * Forwards messages to the platform logger through a level gate: each method compares its own
 * priority with ConfigSettings.LOG_LEVEL.
 */
package at.cysaro.career.helper;

import at.cysaro.career.ConfigSettings;

/**
 * Writes to the Android log the messages whose priority reaches ConfigSettings.LOG_LEVEL.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        d(tag, message, null);
    }

    public static void d(String tag, String message, Throwable throwable) {
        // With LOG_LEVEL at WARN (5), 5 <= DEBUG (3) fails, so debug output is dropped while w and
        // e still write.
        if (ConfigSettings.LOG_LEVEL <= android.util.Log.DEBUG) {
            android.util.Log.d(tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        if (ConfigSettings.LOG_LEVEL <= android.util.Log.WARN) {
            android.util.Log.w(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (ConfigSettings.LOG_LEVEL <= android.util.Log.ERROR) {
            android.util.Log.e(tag, message, throwable);
        }
    }
}
