/*
 * Stores two key-to-code pairs in an EventCodeMap in one call: key maps to code and subKey to
 * subCode.
 */
package app.map;

import app.event.EventCodeMap;

public abstract class MapPutter {

    public static void putEntries(int code, EventCodeMap map,
                                  String key,
                                  int subCode,
                                  String subKey) {
        map.put(key, code);
        map.put(subKey, subCode);
    }
}
