/*
 * Static helpers that turn Java collections, touch events and flat key/value arrays into JSON for
 * the script side. Conversion errors from org.json are printed and skipped, so each method returns
 * whatever was built before the failure instead of throwing.
 */
package ir.talriza.client;

import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
    /**
     * @param value Object to convert to a valid JSON datum
     * @return Object{Map, Iterable} then JSONObject if Map;
     * JSONArray if Iterable;
     * the object itself otherwise
     */
    static Object toJsonValue(Object value) {
        Object retval = value;

        // If it's a map, convert and recurse each value
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            Map map = (Map) value;
            for (Object k : map.keySet()) {
                try {
                    // org.json removes a key whose value is null, so null map values vanish from
                    // the result; keys become their toString.
                    object.put(k.toString(), toJsonValue(map.get(k)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            retval = object;
        }
        // If it's an iterable, convert and recurse each item
        else if (value instanceof Iterable) {
            JSONArray array = new JSONArray();
            Iterator iter = ((Iterable) value).iterator();
            while (iter.hasNext())
                array.put(toJsonValue(iter.next()));

            retval = array;
        }
        // Anything that is neither a Map nor an Iterable, including arrays and null, is returned
        // as is.
        return retval;
    }

    static String motionEventToJson(MotionEvent ev) {
        JSONObject json = new JSONObject();
        try {
            json.put("EventTime", ev.getEventTime());
            // X and Y here belong to pointer index 0; other pointers appear only by id.
            json.put("X", ev.getX());
            json.put("Y", ev.getY());
            json.put("Action", ev.getAction());
            json.put("ActionMasked", ev.getActionMasked());
            JSONArray pointers = new JSONArray();
            for (int i = 0; i < ev.getPointerCount(); i++) {
                pointers.put(i, String.valueOf(ev.getPointerId(i)));
            }
            json.put("Pointers", pointers);

            JSONArray historyEvents = new JSONArray();
            for (int h = 0; h < ev.getHistorySize(); h++) {
                JSONObject o = new JSONObject();
                // Historical samples are the batched earlier positions of pointer 0, oldest first.
                o.put("X", ev.getHistoricalX(h));
                o.put("Y", ev.getHistoricalY(h));
                o.put("EventTime", ev.getHistoricalEventTime(h));
                historyEvents.put(h, o);
            }
            json.put("History", historyEvents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    static String pairsToJson(Object[] pairs) {
        JSONObject json = new JSONObject();
        try {
            // Entries alternate key and value: {"a", 1, "b", true} gives {"a":"1","b":"true"}; an
            // odd length throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last
            // value.
            for (int i = 0; i < pairs.length; i += 2) {
                json.put(pairs[i].toString(), pairs[i + 1].toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
