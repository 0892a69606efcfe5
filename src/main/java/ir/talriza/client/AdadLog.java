/*
 * Writes the client's messages to the system log under one tag, choosing the Log call by level.
 */
package ir.talriza.client;

import android.util.Log;

/**
 * The client's log, written to the system log under the tag "Adad".
 */
final class AdadLog {
    private static final String TAG = "Adad";

    static void debug(String message) {
        logWithLevel(LogLevel.Debug, message);
    }

    static void error(String message) {
        logWithLevel(LogLevel.Error, message);
    }

    static void wtf(String message) {
        logWithLevel(LogLevel.Wtf, message);
    }

    static void logWithLevel(LogLevel level, String message) {
        // Each of the four LogLevel values has a case; Warn has no shortcut method here and is
        // reached only through logWithLevel.
        switch (level) {
            case Debug:
                Log.d(TAG, message);
                break;
            case Warn:
                Log.w(TAG, message);
                break;
            case Error:
                Log.e(TAG, message);
                break;
            case Wtf:
                Log.wtf(TAG, message);
                break;
        }
    }
}
