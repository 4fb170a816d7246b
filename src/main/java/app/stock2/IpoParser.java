package app.stock2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the IPO lists (highlight, upcoming, listed): a JSON array of objects, or an object with
 * the array under "listed" (the listed IPOs, as IpoQuoteFragment reads them), into maps of text. A
 * reply that is not JSON gives an empty list.
 */
public abstract class IpoParser {

    public static ArrayList parse(String response) {
        ArrayList list = new ArrayList();
        try {
            String text = response.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("listed");
            for (int i = 0; i < array.length(); i++) list.add(ResultParser.toMap(array.getJSONObject(i)));
        } catch (JSONException | NullPointerException e) {
            list.clear();
        }
        return list;
    }

    /** Upcoming IPOs. */
    public static ArrayList parseListingList(String response) {
        return parse(response);
    }

    /** Listed IPOs with their performance. */
    public static ArrayList parseListedList(String response) {
        return parse(response);
    }
}
