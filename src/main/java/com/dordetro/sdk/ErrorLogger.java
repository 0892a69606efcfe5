/*
 * Writes SDK diagnostics to the log file managed by LogManager, and does nothing unless logging is
 * enabled in MagnetSettings. Plain messages go through LogManager.appendLog. Exceptions are
 * formatted here and appended to the log file under LogManager's lock. Any exception raised while
 * logging is caught and reported only to logcat, so callers never see it.
 */
package com.dordetro.sdk;

import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

final class ErrorLogger {

    /**
     * Same behaviour as logInfo; the tag appears only in the logcat fallback message, never in the
     * file.
     */
    static void logMessage(String tag, String msg) {
        if (MagnetSettings.INSTANCE.loggingEnabled) {
            try {
                LogManager.INSTANCE.appendLog(msg);
            } catch (Exception e) {
                Log.e(tag, "internal log management error.");
            }
        }
    }


    /**
     * Each entry is the device name, API level, local time and stack trace, joined by dashes; the
     * trailing \n plus newLine leaves a blank line after each entry.
     */
    static void logException(Exception e) {
        if (MagnetSettings.INSTANCE.loggingEnabled) {
            try {
                String stackTrace = Log.getStackTraceString(e);
                Date time = Calendar.getInstance().getTime();
                // Locale.UK keeps the date digits in a fixed form whatever the device locale is.
                String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK).format(time);
                String line = DeviceUtils.getDeviceName() + " - " + Build.VERSION.SDK_INT + " - " + date + " -- " + stackTrace + "\n";
                // appends the entry to the log file
                synchronized (LogManager.INSTANCE.lock) {
                    // Appending under the lock serializes this write with any other code
                    // synchronized on the same lock.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(LogManager.getLogFile(), true));
                    writer.append(line);
                    writer.newLine();
                    writer.close();
                }
            } catch (Exception e1) {
                Log.e("Magnet SDK", "internal log management error.");
            }
        }

    }

    static void logInfo(String tag, String msg) {
        if (MagnetSettings.INSTANCE.loggingEnabled) {
            try {
                LogManager.INSTANCE.appendLog(msg);
            } catch (Exception e1) {
                Log.e(tag, "internal log management error.");
            }
        }
    }
}
