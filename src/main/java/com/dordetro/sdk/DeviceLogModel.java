/*
 * Log entry that pairs a text body with a snapshot of the current ad request, built from the given
 * context, and writes both out as a JSON string.
 */
package com.dordetro.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceLogModel implements Mappable {

    MagnetAdRequestObjectExtended ImpressionRequest;
    String LogBody;

    DeviceLogModel(Context context, String body) {
        AdRequest adRequest = new AdRequestBuilder(context).build();
        ImpressionRequest = new MagnetAdRequestObjectExtended(adRequest);
        LogBody = body;
    }

    final String toJson() {

        JSONObject j = new JSONObject();
        try {
            j.put("ImpressionRequest", ImpressionRequest.toJson());
            j.put("LogBody", LogBody);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the stack trace is printed and an empty string is returned instead
            // of partial JSON.
            return "";
        }
        return j.toString();
    }
}
