/*
 * Static façade over map helpers. Five methods forward to MapsCore and mapCapacity forwards to
 * MapsJvm, each returning the target's result unchanged. putAllPairs returns nothing, so any
 * effect is on the map passed in.
 */
package app.collections;

import java.util.Map;

public abstract class MapsKt extends MapsBase {
    public static Map emptyMap() {
        return MapsCore.emptyMap();
    }

    public static void putAllPairs(Map destination, Iterable pairs) {
        MapsCore.putAllPairs(destination, pairs);
    }

    public static Map toMapFromPairs(Iterable pairs) {
        return MapsCore.toMapFromPairs(pairs);
    }

    public static Map copyMap(Map source) {
        return MapsCore.copyMap(source);
    }

    public static Map toSingletonMap(Map source) {
        return MapsCore.toSingletonMap(source);
    }

    public static int mapCapacity(int expectedSize) {
        return MapsJvm.mapCapacity(expectedSize);
    }
}
