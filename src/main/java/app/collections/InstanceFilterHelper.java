package app.collections;

import java.util.ArrayList;
import java.util.List;

abstract class InstanceFilterHelper {
    /** The items that are instances of type, in order. */
    static List filterIsInstanceList(Iterable xs, Class type) {
        List out = new ArrayList();
        for (Object item : xs) {
            if (type.isInstance(item)) {
                out.add(item);
            }
        }
        return out;
    }
}
