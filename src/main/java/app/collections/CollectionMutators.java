package app.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

abstract class CollectionMutators {
    /** Adds every item of source; true when dest changed. */
    static boolean addAllItems(Collection dest, Iterable source) {
        boolean changed = false;
        for (Object item : source) {
            changed |= dest.add(item);
        }
        return changed;
    }

    static boolean addAllArray(Collection dest, Object[] source) {
        return dest.addAll(Arrays.asList(source));
    }

    static Object removeLastItem(List xs) {
        if (xs.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return xs.remove(xs.size() - 1);
    }
}
