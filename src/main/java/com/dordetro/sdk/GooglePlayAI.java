/*
 * Reads the string saved under the advertise-key entry in private shared preferences, returning an
 * empty string when none was stored.
 */
package com.dordetro.sdk;

import android.content.Context;

public class GooglePlayAI {
    static String getAdvertiseKey(Context context){
        String TAG_ADVERTISE_KEY = "APP_ADVERTISE_KEY";
        String TAG_APP_GROUP = "APP_ID_GROUP";
        return context.getSharedPreferences(TAG_APP_GROUP, Context.MODE_PRIVATE)
                .getString(TAG_ADVERTISE_KEY, "");
    }
}
