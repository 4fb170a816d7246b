package app.collections;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

abstract class SetsImpl extends CollectionBase {
    /** The distinct items in their first order. */
    static Set setOfItems(Object... items) {
        return new LinkedHashSet(Arrays.asList(items));
    }
}
