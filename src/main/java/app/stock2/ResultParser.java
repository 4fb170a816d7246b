package app.stock2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads the price-alert server's JSON replies: {"resultCode": "0", "list": [{...}, ...]}. Values
 * come back as text, the list as maps of text. A reply that is not JSON gives an empty map, or
 * code -3.
 */
public class ResultParser {

    /** Reply of an add request. */
    public HashMap parseMap(String response) {
        return parseList(response);
    }

    /** Reply of a modify request. */
    public HashMap parseUpdate(String response) {
        return parseList(response);
    }

    /** resultCode as a number. */
    public int parseCode(String response) {
        try {
            return Integer.parseInt(new JSONObject(response).getString("resultCode").trim());
        } catch (JSONException | NumberFormatException | NullPointerException e) {
            return -3;
        }
    }

    /** resultCode and, when present, list as maps. */
    public HashMap parseList(String response) {
        HashMap result = new HashMap();
        try {
            JSONObject json = new JSONObject(response);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                if (value instanceof JSONArray) {
                    ArrayList list = new ArrayList();
                    JSONArray array = (JSONArray) value;
                    for (int i = 0; i < array.length(); i++) list.add(toMap(array.getJSONObject(i)));
                    result.put(key, list);
                } else {
                    result.put(key, json.isNull(key) ? null : String.valueOf(value));
                }
            }
        } catch (JSONException | NullPointerException e) {
            result.clear();
        }
        return result;
    }

    static HashMap toMap(JSONObject json) throws JSONException {
        HashMap map = new HashMap();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.isNull(key) ? "" : String.valueOf(json.get(key)));
        }
        return map;
    }
}
