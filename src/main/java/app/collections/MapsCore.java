package app.collections;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * Building and copying maps; pairs are Kotlin Pairs of key and value.
 */
abstract class MapsCore extends MapsJvm {
    static Map emptyMap() {
        return Collections.emptyMap();
    }

    static void putAllPairs(Map destination, Iterable pairs) {
        for (Object item : pairs) {
            Pair pair = (Pair) item;
            destination.put(pair.getFirst(), pair.getSecond());
        }
    }

    static Map toMapFromPairs(Iterable pairs) {
        Map out = new LinkedHashMap();
        putAllPairs(out, pairs);
        return out;
    }

    static Map copyMap(Map source) {
        return new LinkedHashMap(source);
    }

    /** A map of one entry as a read-only singleton map. */
    static Map toSingletonMap(Map source) {
        Map.Entry entry = (Map.Entry) source.entrySet().iterator().next();
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}
