/*
 * Thin wrappers over android.util.Log at debug, info and error priority, with no level gate of
 * their own.
 */
package de.peltezo.owa.lib.utils;

import android.util.Log;

public final class OWALogger {

    private OWALogger() {
    }

    public static void logDebugMessage(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    public static void logInfoMessage(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
