package app.stock2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses the news and IPO-calendar JSON the content server returns into the lists of maps the
 * news screens read (one HashMap per item, its fields by name).
 *
 * <p>A response is a JSON array of items, or an object holding the array under "news", "data",
 * "list", "items" or "results". Items are grouped into sections by their "topic", "section",
 * "date" or "newsdate" field, whichever they have first. The authors file is an object of
 * language keys ("tc", "sc") to arrays of authors, each with an "id", a "type" and a share "url".
 */
public final class RelatedNewsParser {

    private static final String[] LIST_KEYS = {"news", "data", "list", "items", "results"};
    private static final String[] SECTION_KEYS = {"topic", "section", "date", "newsdate"};

    private RelatedNewsParser() {
    }

    /** The items of a response; empty when it is no JSON. */
    public static ArrayList parse(String response) {
        ArrayList out = new ArrayList();
        JSONArray array = itemsOf(response);
        if (array == null) {
            return out;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                out.add(toMap((JSONObject) item));
            }
        }
        return out;
    }

    /** The bookmarked news items of a response. */
    public static ArrayList parseBookmarkNews(String response) {
        return parse(response);
    }

    /** The news items asked for by id. */
    public static ArrayList parseNewsById(String response) {
        return parse(response);
    }

    /**
     * Fills the three containers from a response: the section names in the order first seen, the
     * items of each section, and all items in order.
     */
    public static void parse(String response, List sectionKeys, Map itemsBySection, List allItems) {
        for (Object o : parse(response)) {
            HashMap item = (HashMap) o;
            String section = sectionOf(item);
            List items = (List) itemsBySection.get(section);
            if (items == null) {
                items = new ArrayList();
                itemsBySection.put(section, items);
                sectionKeys.add(section);
            }
            items.add(item);
            allItems.add(item);
        }
    }

    /**
     * Fills the message list: the sections (dates) in the order first seen, and for each the
     * messages as NewsItems, the headline read from the field langKey names (msgTC, msgSC, msgEng).
     */
    public static void parse(String response, String langKey, List sectionKeys, Map itemsBySection) {
        for (Object o : parse(response)) {
            HashMap item = (HashMap) o;
            String section = sectionOf(item);
            List items = (List) itemsBySection.get(section);
            if (items == null) {
                items = new ArrayList();
                itemsBySection.put(section, items);
                sectionKeys.add(section);
            }
            app.messages.NewsItem news = new app.messages.NewsItem();
            news.setHeadline(textOf(item.get(langKey)));
            news.setDate(section);
            news.setRefId(textOf(item.get("refid")));
            news.setLanguage(textOf(item.get("language")));
            news.setMessageType(textOf(item.get("messageTypeID")));
            items.add(news);
        }
    }

    private static String textOf(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Fills the authors cache: for each language, a map holding "all" (each author's NewsEntry by
     * id, its share address "url" as the extra), "type" (authors by type) and "key" (the types in
     * the order first seen).
     */
    public static void parse(Map cacheByLang, String json) {
        Object root;
        try {
            root = new JSONTokener(json).nextValue();
        } catch (JSONException | NullPointerException e) {
            return;
        }
        if (root instanceof JSONArray) {
            cacheByLang.put("tc", authors((JSONArray) root));
            cacheByLang.put("sc", authors((JSONArray) root));
        } else if (root instanceof JSONObject) {
            JSONObject byLang = (JSONObject) root;
            Iterator<String> keys = byLang.keys();
            while (keys.hasNext()) {
                String lang = keys.next();
                JSONArray array = byLang.optJSONArray(lang);
                if (array != null) {
                    cacheByLang.put(lang, authors(array));
                }
            }
        }
    }

    private static Map authors(JSONArray array) {
        Map all = new HashMap();
        Map byType = new HashMap();
        List types = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            HashMap author = toMap(o);
            // The share of a column's article reads its entry by the column's name (NewsArticleFragment.share).
            all.put(String.valueOf(author.get("id")), new app.news.NewsEntry(String.valueOf(author.get("id")), (String) author.get("name"),
                    (String) author.get("type"), null, null, (String) author.get("url")));
            String type = String.valueOf(author.get("type"));
            List list = (List) byType.get(type);
            if (list == null) {
                list = new ArrayList();
                byType.put(type, list);
                types.add(type);
            }
            list.add(author);
        }
        Map reader = new HashMap();
        reader.put("all", all);
        reader.put("type", byType);
        reader.put("key", types);
        return reader;
    }

    private static String sectionOf(Map item) {
        for (String key : SECTION_KEYS) {
            Object v = item.get(key);
            if (v != null && String.valueOf(v).length() > 0) {
                return String.valueOf(v);
            }
        }
        return "";
    }

    private static JSONArray itemsOf(String response) {
        if (response == null) return null;
        Object root;
        try {
            root = new JSONTokener(response.trim()).nextValue();
        } catch (JSONException e) {
            return null;
        }
        if (root instanceof JSONArray) {
            return (JSONArray) root;
        }
        if (root instanceof JSONObject) {
            for (String key : LIST_KEYS) {
                JSONArray a = ((JSONObject) root).optJSONArray(key);
                if (a != null) return a;
            }
        }
        return null;
    }

    /** The object's fields: text as strings, arrays as lists, objects as maps. */
    private static HashMap toMap(JSONObject o) {
        HashMap map = new HashMap();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(o.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object v) {
        if (v instanceof JSONObject) return toMap((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            List list = new ArrayList();
            for (int i = 0; i < a.length(); i++) list.add(toValue(a.opt(i)));
            return list;
        }
        if (v == null || v == JSONObject.NULL) return null;
        return String.valueOf(v);
    }
}
