/*
 * Turns JSON text into a flat HashMap, reading each top-level key's value with getString.
 * parseJsonObject reads an object, parseFirstJsonObject reads only element 0 of an array, and
 * parseUrlEncodedJson URL-decodes the text before reading an object. When parsing fails, the map
 * returned holds only the entries read before the error.
 */
package app.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonMapParser {
    public static HashMap parseJsonObject(String json) {
        // Unparseable text leaves this map empty.
        HashMap map = new HashMap();
        try {
            JSONObject jObject = new JSONObject(json);
            Iterator iter = jObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return map;
    }

    public static HashMap parseFirstJsonObject(String json) {
        HashMap map = new HashMap();
        try {
            JSONArray array = new JSONArray(json);
            // An empty array throws JSONException at this point, so the result is an empty map.
            JSONObject jObject = array.getJSONObject(0);
            Iterator iter = jObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return map;
    }

    public static HashMap parseUrlEncodedJson(String encoded) {
        HashMap map = new HashMap();
        try {
            // URL decoding also turns "+" into a space. If the encoding is unsupported, the
            // original text is parsed unchanged.
            encoded = URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jObject = new JSONObject(encoded);
            Iterator iter = jObject.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = jObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException ignored) {
            // invalid JSON yields the entries read so far
        }
        return map;
    }
}
