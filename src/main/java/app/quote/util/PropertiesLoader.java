/*
 * Reads a properties resource from the config/ folder on the classpath into a HashMap of key to
 * string value. splitValues turns such a map into key to String[] by splitting each value on
 * commas. Load failures, including a missing resource, are printed, and the map comes back empty
 * or partly filled.
 */
package app.quote.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Static utility to load properties files.
 * returns a Map of key value pairs from the file.
 */
public abstract class PropertiesLoader {

    public static Map splitValues(Map prop) {
        Map ret = new HashMap();
        for (Iterator i = prop.entrySet().iterator(); i.hasNext(); ) {
            Entry e = (Entry) i.next();
            // String.split drops trailing empty fields, so "a,b,," gives [a, b]. A key or value
            // that is not a String throws ClassCastException.
            ret.put((String) e.getKey(), ((String) e.getValue()).split(","));
        }
        return ret;
    }

    public static Map loadProperties(String name) {
        Properties prop = new Properties();
        Map hash = new HashMap();
        BufferedInputStream bis = null;
        try {
            InputStream stream = PropertiesLoader.class.getClassLoader().getResourceAsStream("config/" + name);

            bis = new BufferedInputStream(stream);
            prop.load(bis);
            // Only keys stored directly in prop are copied; no defaults are set, so keySet and
            // getProperty cover the same entries.
            for (Iterator iterator = prop.keySet().iterator(); iterator.hasNext(); ) {
                String next = (String) iterator.next();
                hash.put(next, prop.getProperty(next));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bis is closed in finally even when loading failed.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return hash;
    }
}
