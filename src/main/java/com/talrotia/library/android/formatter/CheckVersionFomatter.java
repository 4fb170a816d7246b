package com.talrotia.library.android.formatter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads the checkVersion reply into errorCode, returnCode, url and returnMsg. errorCode is ""
 * when the reply names none; a key the reply lacks is left out, and a reply that is not JSON
 * gives an empty map.
 */
public class CheckVersionFomatter {
    public HashMap<String, String> formatVersion(String response) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(response);
            map.put("errorCode", json.optString("errorCode", ""));
            for (String key : new String[]{"returnCode", "url", "returnMsg"}) {
                if (json.has(key)) map.put(key, json.getString(key));
            }
        } catch (JSONException | NullPointerException e) {
            map.clear();
        }
        return map;
    }
}
