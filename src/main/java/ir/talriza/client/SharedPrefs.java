/*
 * Reads and writes strings in a private preferences file through AdadClient's context, so it works
 * only after AdadClient.initialize has set that context.
 */
package ir.talriza.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The client's own preferences.
 */
final class SharedPrefs {

    private static SharedPreferences prefs() {
        return AdadClient.getInstance().getContext().getSharedPreferences("AdadPrefs", Context.MODE_PRIVATE);
    }

    static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    static void putString(String key, String value) {
        // apply writes asynchronously, so this returns before the value reaches disk.
        prefs().edit().putString(key, value).apply();
    }
}
