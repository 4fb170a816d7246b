package app.collections;

import java.util.ArrayList;
import java.util.List;

abstract class IterableHelper {
    /** The number of items, counting no further than limit. */
    static int countUpTo(Iterable xs, int limit) {
        int count = 0;
        for (Object ignored : xs) {
            if (count >= limit) {
                break;
            }
            count++;
        }
        return count;
    }

    static List filterNotNullList(Iterable xs) {
        List out = new ArrayList();
        for (Object item : xs) {
            if (item != null) {
                out.add(item);
            }
        }
        return out;
    }
}
